/*
 * Abstract platform in-call service type that the dialer's call service builds on.
 */
package co.caldeto.dialer.service;

import android.telecom.InCallService;

abstract class BaseCallService extends InCallService {
}
