/*
 * Empty marker interface; TicketGameMenu passes an anonymous instance to initGame.
 */
package com.norratro.ticket;

public interface TicketDataListener
{
}
