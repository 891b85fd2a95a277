/* Stand-in for Kony Fabric's Result: what a service answers, with the same members as a Record. */
package com.konylabs.middleware.dataobject;

public class Result extends Record {
}
