/*
 * Holds one project row, its id, owning company user id and name, with Lombok generating the
 * accessors, equals and hashCode.
 */
package com.example.velsaren.entity;

import lombok.Data;

@Data
public class Project {
    public Integer id; //项目id
    public String companyUserId;   //公司用户id
    public String projectName;    //项目名称

    @Override
    public String toString() {
        // Replaces Lombok's toString and lists companyUserId before id.
        return "Project(companyUserId=" + getCompanyUserId() + ", id=" + getId()
                + ", projectName=" + getProjectName() + ")";
    }
}
