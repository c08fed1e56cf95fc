/*
 * Holds either an EnterpriseInfo or a text string. Each constructor fills one field and leaves the
 * other null.
 */
package ak.im.event;

import ak.im.module.EnterpriseInfo;

public class EnterpriseTarget {
    public EnterpriseInfo enterprise;
    public String text;

    public EnterpriseTarget(EnterpriseInfo enterprise) {
        this.enterprise = enterprise;
    }

    public EnterpriseTarget(String text) {
        this.text = text;
    }
}
