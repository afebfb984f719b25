/*
 * Each iteration samples /proc/stat and every /proc/PID/stat, sleeps the delay, samples again and
 * prints one table. A process's CPU% is its tick gain over the total tick gain of all CPUs. A
 * missing or negative -n repeats forever.
 */
package stubs.top;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Stands in for the phone's toolbox `top` (the one ProcessMonitor runs as
 * `top -s cpu|vss|rss -n 1 -d DELAY [-m MAX]`), whose options and output differ from the host's.
 * It prints the phone tool's layout from this host's /proc: the CPU summary, the tick line, the
 * header, then one row per process (PID PR CPU% S #THR VSS RSS UID Name, sorted as asked), with
 * the CPU shares measured over the delay. Run by stubs/bin/top (java's single-file launch).
 */
public class TopStandIn {

	static class Proc {
		int pid;
		String name;
		char state;
		long ticks;
		long cpu;
		int processor;
		int threads;
		long vss;
		long rss;
		String user;
	}

	public static void main(String[] args) throws Exception {
		String sort = "cpu";
		int iterations = -1;
		int delay = 3;
		int max = -1;
		// Options are read strictly in pairs, so toolbox top's lone -t (threads instead of
		// processes) is rejected here as an unknown option.
		for (int i = 0; i + 1 < args.length; i += 2) {
			switch (args[i]) {
			case "-s": sort = args[i + 1]; break;
			case "-n": iterations = Integer.parseInt(args[i + 1]); break;
			case "-d": delay = Integer.parseInt(args[i + 1]); break;
			case "-m": max = Integer.parseInt(args[i + 1]); break;
			default:
				System.err.println("top: unknown option " + args[i]);
				System.exit(1);
			}
		}
		Map<Integer, String> users = users();
		long pageKb = pageKb();
		for (int n = 0; iterations < 0 || n < iterations; n++) {
			long[] oldCpu = cpuTicks();
			Map<Integer, Proc> old = processes(users);
			Thread.sleep(delay * 1000L);
			long[] cpu = cpuTicks();
			Map<Integer, Proc> procs = processes(users);
			long total = 0;
			for (int i = 0; i < 7; i++) total += cpu[i] - oldCpu[i];
			total = Math.max(1, total);
			for (Proc p : procs.values()) {
				Proc before = old.get(p.pid);
				p.cpu = (p.ticks - (before == null ? 0 : before.ticks)) * 100 / total;
			}
			List<Proc> list = new ArrayList<Proc>(procs.values());
			Comparator<Proc> order;
			// Only cpu, vss and rss sort here, while toolbox top also sorts by thr, which this
			// stub rejects as an invalid field.
			switch (sort) {
			case "vss": order = Comparator.comparingLong(p -> p.vss); break;
			case "rss": order = Comparator.comparingLong(p -> p.rss); break;
			case "cpu": order = Comparator.comparingLong(p -> p.cpu); break;
			default:
				System.err.println("top: invalid sort field " + sort);
				System.exit(1);
				return;
			}
			list.sort(order.reversed());
			StringBuilder out = new StringBuilder("\n\n\n");
			out.append(String.format("User %d%%, System %d%%, IOW %d%%, IRQ %d%%\n", (cpu[0] - oldCpu[0] + cpu[1] - oldCpu[1]) * 100 / total,
					(cpu[2] - oldCpu[2]) * 100 / total, (cpu[4] - oldCpu[4]) * 100 / total, (cpu[5] - oldCpu[5] + cpu[6] - oldCpu[6]) * 100 / total));
			out.append(String.format("User %d + Nice %d + Sys %d + Idle %d + IOW %d + IRQ %d + SIRQ %d = %d\n\n", cpu[0] - oldCpu[0], cpu[1] - oldCpu[1],
					cpu[2] - oldCpu[2], cpu[3] - oldCpu[3], cpu[4] - oldCpu[4], cpu[5] - oldCpu[5], cpu[6] - oldCpu[6], total));
			out.append(String.format("%5s %2s %4s %1s %5s %7s %7s %-8s %s\n", "PID", "PR", "CPU%", "S", "#THR", "VSS", "RSS", "UID", "Name"));
			for (int i = 0; i < list.size() && (max < 0 || i < max); i++) {
				Proc p = list.get(i);
				out.append(String.format("%5d %2d %3d%% %c %5d %6dK %6dK %-8.8s %s\n", p.pid, p.processor, p.cpu, p.state, p.threads,
						p.vss / 1024, p.rss * pageKb, p.user, p.name));
			}
			System.out.print(out);
			System.out.flush();
		}
	}

	/** This host's memory page size in K (4, or 16 or 64 on some Arm hosts), from /proc/self/smaps. */
	static long pageKb() throws IOException {
		try (Stream<String> lines = Files.lines(Paths.get("/proc/self/smaps"))) {
			return lines.filter(l -> l.startsWith("KernelPageSize:")).findFirst()
					.map(l -> Long.parseLong(l.split("\\s+")[1])).get();
		}
	}

	/** user, nice, system, idle, iowait, irq, softirq ticks of all CPUs. */
	static long[] cpuTicks() throws IOException {
		String[] f = Files.readAllLines(Paths.get("/proc/stat")).get(0).trim().split("\\s+");
		long[] ticks = new long[7];
		for (int i = 0; i < 7; i++) ticks[i] = Long.parseLong(f[i + 1]);
		return ticks;
	}

	static Map<Integer, Proc> processes(Map<Integer, String> users) {
		Map<Integer, Proc> procs = new HashMap<Integer, Proc>();
		try (java.util.stream.Stream<Path> dirs = Files.list(Paths.get("/proc"))) {
			for (Path dir : (Iterable<Path>) dirs::iterator) {
				if (!dir.getFileName().toString().matches("\\d+")) continue;
				try {
					String stat = new String(Files.readAllBytes(dir.resolve("stat")), StandardCharsets.UTF_8);
					int close = stat.lastIndexOf(')');
					String[] f = stat.substring(close + 2).trim().split("\\s+");
					Proc p = new Proc();
					p.pid = Integer.parseInt(dir.getFileName().toString());
					// Fields from the state on: state is 3, utime 14, stime 15, threads 20, vsize 23, rss 24, processor 39.
					p.state = f[0].charAt(0);
					p.ticks = Long.parseLong(f[11]) + Long.parseLong(f[12]);
					p.threads = Integer.parseInt(f[17]);
					p.vss = Long.parseLong(f[20]);
					p.rss = Long.parseLong(f[21]);
					p.processor = f.length > 36 ? Integer.parseInt(f[36]) : 0;
					byte[] cmdline = Files.readAllBytes(dir.resolve("cmdline"));
					int end = 0;
					while (end < cmdline.length && cmdline[end] != 0) end++;
					p.name = end > 0 ? new String(cmdline, 0, end, StandardCharsets.UTF_8) : stat.substring(stat.indexOf('(') + 1, close);
					int uid = (Integer) Files.getAttribute(dir, "unix:uid");
					p.user = users.containsKey(uid) ? users.get(uid) : String.valueOf(uid);
					procs.put(p.pid, p);
				} catch (Exception e) {
					// The process ended while being read.
				}
			}
		} catch (IOException e) {
			System.err.println("top: " + e);
		}
		return procs;
	}

	static Map<Integer, String> users() {
		Map<Integer, String> users = new HashMap<Integer, String>();
		try {
			for (String line : Files.readAllLines(Paths.get("/etc/passwd"))) {
				String[] f = line.split(":");
				if (f.length > 2) users.putIfAbsent(Integer.parseInt(f[2]), f[0]);
			}
		} catch (Exception e) {
		}
		return users;
	}
}
