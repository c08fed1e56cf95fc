package org.pjsip.pjsua2;

/**
 * Stand-in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, native, not served): a SIP account,
 * the owner of its calls.
 */
public class Account {
}
