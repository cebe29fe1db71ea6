/*
 * A label and a value, both as text.
 */
package com.wellaren.model;

public final class StatisticRow {
    public String label;
    public String value;
}
