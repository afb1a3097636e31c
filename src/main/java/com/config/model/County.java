/*
 * A county is an Area subtype that adds no members of its own.
 */
package com.config.model;

public class County extends Area {
}
