/*
 * Pairs a string with a MeasurePointNode list; Lombok equals and hashCode compare that list
 * element by element.
 */
package com.example.velsaren.entity;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class MeasureTypeNode {
    public String measureType;
    public List<MeasurePointNode> measurePointLists;
}
