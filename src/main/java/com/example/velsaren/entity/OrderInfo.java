/*
 * Five-string data holder, all values including amount kept as text; Lombok generates accessors,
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
public class OrderInfo {
    public String id;
    public String amount;
    public String createdTime;
    public String initiator;
    public String times;
}
