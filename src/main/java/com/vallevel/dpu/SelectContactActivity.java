/*
 * Declares an empty class with no fields, methods or base type.
 */
package com.vallevel.dpu;

public class SelectContactActivity {
}
