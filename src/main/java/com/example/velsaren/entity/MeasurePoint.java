/*
 * Data holder of a nullable Integer key and four string fields; Lombok generates accessors,
 * toString, equals and hashCode.
 */
package com.example.velsaren.entity;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class MeasurePoint {

    //主键id
    public Integer id;
    //用户id
    public String companyUserId;

    //项目标识
    public String projectId;
    //板块标识
    public String plateId;
    //测点信息
    public String measurePoint;

}
