/*
 * Four-string data holder; Lombok generates accessors, toString, equals and hashCode over all
 * fields.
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
public class ChildUser {
    public String id;
    public String Name;
    public String PhoneNumber;
    public String tableName;
}
