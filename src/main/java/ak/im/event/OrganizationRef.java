/*
 * Carries an OrganizationBean, an int level and a name, along with the public static ints
 * TYPE_DEPARTMENT set to 1 and TYPE_MEMBER set to 2.
 */
package ak.im.event;

import ak.im.module.OrganizationBean;

public class OrganizationRef {
    public OrganizationBean organization;
    public int level;
    public String name;
    public static int TYPE_DEPARTMENT = 1;
    public static int TYPE_MEMBER = 2;
    public OrganizationRef(OrganizationBean departmentBean, String level) {
        this.organization = departmentBean;
        this.name = level;
    }
}
