// Stand-in for the Facebook SDK (com.facebook.HttpMethod): the methods of the Graph requests the
// project makes.
package com.facebook;

public enum HttpMethod {
    GET,
    DELETE
}
