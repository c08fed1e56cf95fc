package ak.im.event

import ak.im.module.OrganizationBean

/**
 * Posted when a department is picked for a workflow form field.
 */
class ChooseDepartmentEvent(@JvmField val org: OrganizationBean)
