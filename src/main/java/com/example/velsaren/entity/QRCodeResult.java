/*
 * Declares an empty public class with no fields, constructors or methods beyond the default.
 */
package com.example.velsaren.entity;

public class QRCodeResult {}
