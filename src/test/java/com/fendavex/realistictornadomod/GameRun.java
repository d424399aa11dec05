/*
 * Launches standin.Game in a fresh JVM on the current test class path and writes a console script
 * to its standard input, followed by quit. It then returns everything the game printed to standard
 * output and standard error. Output goes to a temp log file, not a pipe, so the child cannot stall
 * on a full output pipe while the script is still being written. A timeout, a non-zero exit, or an
 * I/O error or interrupt each becomes an AssertionError, and the first two carry the log text.
 */
package com.fendavex.realistictornadomod;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs the stand-in game (standin.Game) in its own JVM, pipes a console script in and returns what it printed. */
final class GameRun {
	private GameRun() {
	}

	/**
	 * The properties go between the class path and the main class, so the child JVM takes them as
	 * its own options, such as -D flags; the script is newline-separated console commands.
	 */
	static String play(Path gameDir, String script, String... properties) {
		try {
			List<String> command = new ArrayList<>();
			command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
			command.add("--enable-native-access=ALL-UNNAMED");
			command.add("-cp");
			// Under Maven Surefire the real test class path is published as
			// surefire.test.class.path; java.class.path is the fallback when that property is
			// absent.
			command.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
			command.addAll(List.of(properties));
			command.add("standin.Game");
			command.add(gameDir.toString());
			// Standard error is merged into the same file, so the returned text interleaves both
			// streams in the order the game wrote them.
			Path log = Files.createTempFile("game", ".log");
			Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile()).start();
			try (OutputStream in = process.getOutputStream()) {
				// The trailing quit ends the game even when the script itself never stops it, and
				// closing the stream marks end of input.
				in.write((script + "\nquit\n").getBytes(StandardCharsets.UTF_8));
			} catch (IOException closedEarly) {
				// The game may stop by itself before it reads every line.
			}
			// After 240 seconds the child is killed and the log written so far goes into the
			// failure message.
			if (!process.waitFor(240, TimeUnit.SECONDS)) {
				process.destroyForcibly();
				throw new AssertionError("the game did not stop:\n" + Files.readString(log));
			}
			String output = Files.readString(log);
			if (process.exitValue() != 0) throw new AssertionError("exit " + process.exitValue() + ":\n" + output);
			return output;
		} catch (IOException | InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
