/*
 * Empty holder class that declares no fields or methods.
 */
package com.norratro.ticket;

public class TicketConstants
{
}
