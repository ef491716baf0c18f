/*
 * Error raised by the agent when it cannot go on: an invalid agent option at start, or a class
 * redefinition asked for from another thread than the agent's transformer thread.
 */
package com.telmezo.aop.agent;

public class ApplicareAgentError extends Error {

	private static final long serialVersionUID = -2718123455608119237L;

	public ApplicareAgentError(String message) {
		super(message);
	}
}
