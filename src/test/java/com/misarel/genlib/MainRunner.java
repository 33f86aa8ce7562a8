package com.misarel.genlib;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs a program's main in its own JVM (the mains call System.exit) and returns its output. */
public class MainRunner {

   /** The exit code of the last run. */
   public static int lastExit;

   public static String run(String input, Class<?> main, String... args) throws Exception {
      return run(null, input, main, args);
   }

   /** Runs the main in the given working directory (null: this one). */
   public static String run(File dir, String input, Class<?> main, String... args) throws Exception {
      List<String> cmd = new ArrayList<>();
      cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
      cmd.add("-cp");
      cmd.add(System.getProperty("java.class.path"));
      cmd.add(main.getName());
      for (String a : args) cmd.add(a);
      Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
      if (input != null) p.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
      p.getOutputStream().close();
      String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      p.waitFor(60, TimeUnit.SECONDS);
      lastExit = p.exitValue();
      return out;
   }
}
