package com.jalnolix.automation.libs;

/**
 * Listener interface implemented by clients for receiving the events of a COM object.
 */
public interface COMDispatchEvent
{
   /**
    * Called for each event fired by the COM object.
    *
    * @param  dispIdMember             Identifier of the event.
    * @param  pDispParams              Array of parameters for the event.
    * @return                          Return value of the event, or null.
    * @throws  AutomationException     Standard error handling.
    */
   JVariant onEvent(int dispIdMember, JVariant[] pDispParams) throws AutomationException;
}
