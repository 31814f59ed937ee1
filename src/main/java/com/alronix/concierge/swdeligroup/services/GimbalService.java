/*
 * Empty class with no fields or methods.
 */
package com.alronix.concierge.swdeligroup.services;

public class GimbalService {
}
