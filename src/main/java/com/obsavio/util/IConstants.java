package com.obsavio.util;

/**
 * Marker shared by the JSON models (OPONode and its subclasses).
 */
public interface IConstants {
}
