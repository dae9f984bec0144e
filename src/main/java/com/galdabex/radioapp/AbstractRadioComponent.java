/*
 * Empty abstract base type that declares no fields or methods.
 */
package com.galdabex.radioapp;

public abstract class AbstractRadioComponent { }
