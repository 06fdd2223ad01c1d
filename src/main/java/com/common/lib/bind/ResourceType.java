/*
 * Used with BindResource.type to pick the getter that reads the bound id, e.g. DimensionPixelSize
 * for getDimensionPixelSize.
 */
package com.common.lib.bind;

/**
 * 资源类型,对应Resources的同名getter
 */
public enum ResourceType {
    String, StringArray, Integer, IntArray, Boolean, Drawable, Color, ColorStateList, Dimension,
    DimensionPixelSize, DimensionPixelOffset, Text, TextArray, Movie, Xml
}
