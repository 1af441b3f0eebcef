/*
 * Declares a model type with no fields or behaviour.
 */
package com.telvomex.sindhisongs.model;

public class Ad {
}
