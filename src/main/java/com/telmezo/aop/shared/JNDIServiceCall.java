/*
 * The JNDI calls from one system to another read back from the IntelliTrace tables: the same
 * from/to/count/total/group fields as a live call counter.
 */
package com.telmezo.aop.shared;

public class JNDIServiceCall extends SystemCallCounterManager.Counter {
}
