package com.norratro.purchase;

/**
 * Maintains the current purchase session.
 */
class PurchaseSession {
}
