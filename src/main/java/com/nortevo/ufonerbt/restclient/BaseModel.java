package com.nortevo.ufonerbt.restclient;

import java.io.Serializable;

/**
 * Base Class to model classes to be serializable for caching
 *
 */
public class BaseModel implements Serializable {

}
