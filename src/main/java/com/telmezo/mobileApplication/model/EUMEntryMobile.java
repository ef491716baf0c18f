/*
 * Empty model class with no fields or behavior.
 */
package com.telmezo.mobileApplication.model;

public class EUMEntryMobile {

}
