/*
 * An empty public class that declares no fields, methods or behaviour.
 */
package com.torvolio.fantastinotes;

public class Shaker {
}
