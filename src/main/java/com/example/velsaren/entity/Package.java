/*
 * Holds one package plan's values as public fields, with Lombok generating accessors, equals,
 * hashCode and toString.
 */
package com.example.velsaren.entity;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class Package {

    public Integer id; //套餐id
    public String time;    //套餐时长
    public String money;    //套餐金额
    public String discount;    //折扣
}
