/*
 * Declares an empty public class with no fields or methods.
 */
package com.nortevo.ufonerbt.restclient;

public class FacadeLayer {
}
