package com.telmezo.reports.Daos;

/**
 *  This class extends Exception and used to throw 
 *  exception arise while accessing data 
 */

public class DataAccessException extends Exception 
{
}
