/*
 * Plain serializable holder for a request outcome: a code, error text, an instance ID and a
 * signature ID.
 */
package com.lannelix.facehr.model;

import java.io.Serializable;

public class RequestResult implements Serializable {
    public String mCode;
    public String mErrorDesc;
    public String mInstanceID;
    public String mSignatureID;

}
