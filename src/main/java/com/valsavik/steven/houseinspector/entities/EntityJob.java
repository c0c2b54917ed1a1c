package com.valsavik.steven.houseinspector.entities;

/**
 * Only the element type of two lists that are never filled; it has no members.
 */
public class EntityJob {
}
