/*
 * Checks a multi-document control built from a CLSID and initial properties, then embedded in an
 * AWT Frame. It covers how the caller's properties merge with the class's defaults, and how
 * property access, IDispatch calls and events reach the live control. It also checks how the
 * preferred size depends on the type of IntegrationLevel. Each test builds its controls first and
 * shows them through the helper. Each then disposes the Frame in a finally block, so the window is
 * freed even when an assertion fails.
 */
package com.jalnolix.automation.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/**
 * An ActiveX control embedded in an AWT Frame, on the native stand-in. Needs a display.
 */
public class ActiveXContainerTest
{
   /**
    * The control class, as a caller writes it.
    */
   static class Control extends ActiveXMultiDocCtrl
   {
      /**
       * Constructor.
       *
       * @param sClsid              CLSID of the control.
       * @param mInitialProperties  Initial properties, or null.
       */
      Control(String sClsid, Map<String, JVariant> mInitialProperties)
      {
         // The second identifier is fixed for every instance; only the CLSID and the initial
         // properties vary per test.
         super(sClsid, "9c2e3f4a-5b6c-4d7e-8f90-a1b2c3d4e5f6", mInitialProperties);
      }

      @Override
      protected Map<String, JVariant> getDefaultInitialProps()
      {
         // Returns the shared static map, which the superclass merges into each control's initial
         // properties.
         return DEFAULTS;
      }
   }

   /**
    * Initial properties merged with the defaults; the control's properties, methods and events.
    */
   @Test
   public void embedsControl() throws AutomationException
   {
      // LinkedHashMap keeps insertion order, and the key-order assertion below depends on it.
      Map<String, JVariant> mProps = new LinkedHashMap<String, JVariant>();
      mProps.put("Caption", new JVariant.JStringVariant("Drawing"));
      mProps.put("IntegrationLevel", new JVariant.JIntVariant(2));
      Control control = new Control(CLSID, mProps);
      // A control with an empty CLSID and no properties; the test expects it to give no live
      // object, so calls on it fail.
      Control noControl = new Control("", null);
      AutomationServerTest.Recorder recorder = new AutomationServerTest.Recorder();

      // Caller keys come first in insertion order, then ShowToolbar from the defaults.
      // IntegrationLevel is not repeated and keeps the caller's 2 over the default 0.
      assertEquals(Arrays.asList("Caption", "IntegrationLevel", "ShowToolbar"),
            new ArrayList<String>(control.getInitialProperties().keySet()));
      assertEquals(2, control.getInitialProperties().get("IntegrationLevel").getIntValue());

      Frame frame = show(control, noControl);
      try
      {
         // Checked only after show, once the control sits in a displayed Frame.
         assertFalse(control.getControlIDisp().isNull());
         control.setProperty(3, new JVariant.JIntVariant(9));
         assertEquals(9, control.getProperty(3).getIntValue());
         control.addListener(recorder);
         // Invoking member 4 makes the control fire event 4, which reaches the recorder added on
         // the line before.
         control.invoke(4, ActiveXContainer.DISPATCH_METHOD, new JVariant[0]);
         assertEquals(Arrays.asList(4), recorder.m_events);
         try
         {
            noControl.invoke(4, ActiveXContainer.DISPATCH_METHOD, new JVariant[0]);
            fail();
         }
         catch (AutomationException e)
         {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Attempt to access NULL object"));
         }
      }
      finally
      {
         frame.dispose();
      }
   }

   /**
    * The default size, MiniGUI, and member 1001 invoked when the control leaves the Frame.
    */
   @Test
   public void multiDocControl() throws AutomationException
   {
      // IntegrationLevel is the integer 1 here but the string "1" below; the test expects only the
      // integer form to change the shown size.
      Control miniGui = new Control(CLSID, Collections.singletonMap("IntegrationLevel",
            new JVariant.JIntVariant(1)));
      Control textLevel = new Control(CLSID, Collections.singletonMap("IntegrationLevel",
            new JVariant.JStringVariant("1")));
      AutomationServerTest.Recorder recorder = new AutomationServerTest.Recorder();

      assertEquals(new Dimension(700, 300), miniGui.getPreferredSize());
      Frame frame = show(miniGui, textLevel);
      try
      {
         // Once shown, the integer-level control reports 0x0, while the string-level one keeps the
         // 700x300 default.
         assertEquals(new Dimension(0, 0), miniGui.getPreferredSize());
         assertEquals(new Dimension(700, 300), textLevel.getPreferredSize());
         textLevel.addListener(recorder);
         // Taking the control out of the Frame invokes member 1001, which the recorder sees as its
         // only event.
         frame.remove(textLevel);
         assertEquals(Arrays.asList(1001), recorder.m_events);
      }
      finally
      {
         frame.dispose();
      }
   }

   /**
    * Shows the components in a new Frame.
    *
    * @param  components  Components to show.
    * @return             The Frame.
    */
   private static Frame show(Component... components)
   {
      Frame frame = new Frame();
      // FlowLayout lets pack give each component its preferred size.
      frame.setLayout(new FlowLayout());
      for (Component component : components)
      {
         frame.add(component);
      }
      frame.pack();
      frame.setVisible(true);
      return frame;
   }

   /**
    * CLSID of the control.
    */
   private static final String CLSID = "3e4f5a6b-7c8d-4e9f-a0b1-c2d3e4f5a6b7";

   /**
    * The control's default initial properties.
    */
   private static final Map<String, JVariant> DEFAULTS = new LinkedHashMap<String, JVariant>();

   static
   {
      DEFAULTS.put("IntegrationLevel", new JVariant.JIntVariant(0));
      DEFAULTS.put("ShowToolbar", new JVariant.JIntVariant(1));
   }
}
