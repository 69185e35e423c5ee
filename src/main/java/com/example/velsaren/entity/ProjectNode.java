/*
 * Top of a three-level tree: ProjectNode holds MeasureTypeNode entries, each holding
 * MeasurePointNode entries; Lombok generates the boilerplate.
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
public class ProjectNode {
    public String id;
    public String projectName;
    public List<MeasureTypeNode> measureTypes;
}
