/*
 * Stand-in for MPAndroidChart's Description (com.github.mikephil.charting.components), a library
 * no registry serves. The app only switches it off, so this replacement draws no description.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
