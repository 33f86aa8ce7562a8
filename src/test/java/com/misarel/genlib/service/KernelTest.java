/*
 * Starts a DefaultKernel from an in-memory KERNEL block that loads two services, Watcher with
 * NORMAL permission and MessageService with none given. It then checks export notification,
 * permission checks, unknown commands, loading a module that adds a command and a kernel listener,
 * unloading, and shutdown. The kernel creates Watcher and EventModule from class names, so the
 * test reads what they record through static lists.
 */
package com.misarel.genlib.service;

import static org.junit.Assert.*;

import com.misarel.genlib.message.MessageService;
import com.misarel.genlib.util.Command;
import com.misarel.genlib.util.DefaultConfigManager;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class KernelTest {

   /** A service that watches the other services' exports. */
   public static class Watcher extends AbstractService implements ServiceExportListener {
      static final List<ServiceInfo> seen = new ArrayList<>();
      public Watcher() { serviceName = "Watcher"; }
      protected void postStartup() {
         // Watcher registers for export events after startup, by sending a kernel command rather
         // than calling the kernel directly.
         kernelInterface.kernelCommand(new Command("setServiceExportListener", this));
      }
      public void newExportService(ServiceInfo sinfo) { seen.add(sinfo); }
      public void lostExportService(ServiceInfo sinfo) { }
   }

   /** A module that hooks into the kernel when it is loaded. */
   public static class EventModule extends AbstractKernelModule {
      static final List<Integer> events = new ArrayList<>();
      public EventModule(Kernel k) { super(k); }
      public String getModuleName() { return "EventModule"; }
      public void moduleLoaded() { theKernel.addKernelListener(e -> events.add(e.getID())); }
      /**
       * After loadModule, the kernel answers the command hello with this method's return value, so
       * the KC_ prefix marks a method as a command.
       */
      public String KC_hello(KernelInterface ki) { return "hello"; }
   }

   @Test public void kernelBlockServicesModulesAndPermissions() throws Exception {
      DefaultKernel k = new DefaultKernel();
      k.setConfigManager(new DefaultConfigManager(new StringReader("KERNEL\n{\n"
         + "KC loadService NORMAL com.misarel.genlib.service.KernelTest$Watcher\n"
         + "KC loadService com.misarel.genlib.message.MessageService\n}\n")));
      k.startup();
      assertEquals(2, k.getServiceList().size());
      assertEquals(1, Watcher.seen.size());                       // MessageService exported itself
      // Index 0 is Watcher because it is listed first in the config.
      KernelInterface watcher = (KernelInterface)k.getServiceList().get(0);

      try {
         watcher.kernelCommand(new Command("unloadService", "Watcher"));   // needs FULL
         fail("permission not checked");
      } catch (KernelCommandException e) {
         assertTrue(e.getMessage(), e.getMessage().contains("Invalid permission"));
      }
      try {
         k.kernelCommand(new Command("noSuchCommand"));
         fail("unknown command accepted");
      } catch (KernelCommandNotFoundException e) { }

      k.kernelCommand(new Command("loadModule", EventModule.class.getName()));
      assertEquals("hello", k.kernelCommand(new Command("hello")).getResult());
      // The same command sent through k itself succeeds, which leaves MessageService as the only
      // service.
      k.kernelCommand(new Command("unloadService", "Watcher"));
      assertEquals(1, k.getServiceList().size());
      assertTrue(((KernelInterface)k.getServiceList().get(0)).getService() instanceof MessageService);
      assertFalse(EventModule.events.isEmpty());                   // the module hears the kernel

      k.shutdown();
      // Shutdown unloads every remaining service.
      assertEquals(0, k.getServiceList().size());
   }
}
