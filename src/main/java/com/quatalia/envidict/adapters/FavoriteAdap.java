/*
 * Declares a public class that holds no fields, methods or behavior.
 */
package com.quatalia.envidict.adapters;

public class FavoriteAdap 
{
}
