package ak.im.event

import ak.im.module.OrganizationBean

/**
 * The department chosen for a workflow form field.
 */
class ChooseDepartmentEvent(val org: OrganizationBean)
