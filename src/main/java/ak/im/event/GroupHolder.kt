/*
 * Plain class keeping one Group in the read-only property g, without value equality.
 */
package ak.im.event

import ak.im.module.Group

class GroupHolder(val g: Group)
