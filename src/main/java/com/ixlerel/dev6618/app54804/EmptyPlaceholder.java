/*
 * Declares an empty final class with no fields or methods.
 */
package com.ixlerel.dev6618.app54804;

public final class EmptyPlaceholder {
}
