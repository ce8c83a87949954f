package com.jalnolix.automation.libs;

import java.awt.Dimension;
import java.util.Map;

/**
 * Wrapper class for embedding an ActiveX control into a component.
 * <p>
 * Extends ActiveXContainer by the extra functionality coming with the Application object.
 */
public abstract class ActiveXMultiDocCtrl extends ActiveXContainer
{
   /**
    * Constructor.
    * 
    * @param     sClsid        CLSID to create a COM object from.
    * @param     sInterfaceId  COM interface ID to use for accessing the embedded object.
    */
   public ActiveXMultiDocCtrl(String sClsid, String sInterfaceId)
   {
      // Null properties mean no MiniGUI check happens in addNotify().
      this(sClsid, sInterfaceId, null);
   }

   /**
    * Constructor - allows specifying initial properties.
    * 
    * @param     sClsid                CLSID to create a COM object from.
    * @param    sInterfaceId          COM interface id to use for accessing the embedded object.
    * @param     mInitialProperties    List of initial properties.
    */
   public ActiveXMultiDocCtrl(String sClsid, String sInterfaceId,
         Map<String, JVariant> mInitialProperties)
   {
      // The base constructor sets 100x50; this replaces it with a larger default.
      super(sClsid, sInterfaceId, mInitialProperties);

      // a dummy size - just that the surface is enabled
      setPreferredSize(new Dimension(700, 300));
   }

   @Override
   public void addNotify()
   {
      // The native control has to exist before the size is adjusted.
      super.addNotify();

      try
      {
         // Integration level 1 shrinks the component to 0x0. A null map skips the check, but a map
         // without "IntegrationLevel" causes a NullPointerException.
         if (getInitialProperties() != null
               && getInitialProperties().get("IntegrationLevel").getIntValue() == 1)
         {
            // MiniGUI means no visible GUI at startup
            setPreferredSize(new Dimension(0, 0));
         }
      }
      catch (AutomationException e)
      {
         // assume no MiniGUI mode anyway
         return;
      }
   }

   /**
    * Called when the component leaves the hierarchy.
    */
   @Override
   public void removeNotify()
   {
      super.removeNotify();
      try
      {
         // Member 1001 is invoked with no arguments after the peer is gone; failures are only
         // printed, so removal never fails.
         getControlIDisp().invoke(1001, DISPATCH_METHOD, new JVariant[] {});
      }
      catch (AutomationException e)
      {
         e.printStackTrace();
      }
   }
}
