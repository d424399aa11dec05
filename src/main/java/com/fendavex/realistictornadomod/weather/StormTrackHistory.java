/*
 * Keeps a trail of recent positions for each storm, sampled from the snapshot lists passed to
 * accept. Tracks for storms missing from the latest list are dropped, and a point is recorded at
 * most every 100 ticks for the first eight storms. points hands out an immutable copy.
 */
package com.fendavex.realistictornadomod.weather;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public final class StormTrackHistory {

	public record Point(int age, double x, double z, boolean tornadic) {}

	private final Map<UUID, ArrayDeque<Point>> tracks = new HashMap<>();

	public void accept(List<StormSnapshot> storms) {
		Set<UUID> incoming = storms.stream().map(StormSnapshot::id).collect(Collectors.toSet());
		// Any track whose storm id is not in this update is removed, even if that storm was past
		// the first eight.
		tracks.keySet().retainAll(incoming);
		// Only the first eight storms in list order get new points. Later storms keep any old
		// track unchanged.
		for (StormSnapshot storm : storms.stream().limit(8).toList()) {
			ArrayDeque<Point> track = tracks.computeIfAbsent(storm.id(), id -> new ArrayDeque<>());
			// An age smaller than the last point's age means the timeline went backwards, so the
			// old points are discarded instead of being mixed out of order.
			if (!track.isEmpty() && storm.serverAge() < track.getLast().age()) {
				track.clear();
			}
			// Points are spaced at least 100 ticks apart. At that spacing, 120 points cover about
			// 12,000 ticks, so the two trim limits roughly agree.
			if (!track.isEmpty() && storm.serverAge() - track.getLast().age() < 100) {
				continue;
			}
			track.addLast(new Point(storm.serverAge(), storm.x(), storm.z(), storm.hasGroundCirculation()));
			// Trim by point count and by age so the track stays bounded.
			while (track.size() > 120
				|| storm.serverAge() - track.getFirst().age() > 12_000) {
				track.removeFirst();
			}
		}
	}

	public List<Point> points(UUID id) {
		ArrayDeque<Point> track = tracks.get(id);
		// Returns an empty list for an unknown id, and otherwise a copy that later updates do not
		// change.
		return track == null ? List.of() : List.copyOf(track);
	}

	public void remove(UUID id) {
		tracks.remove(id);
	}

	public void clear() {
		tracks.clear();
	}
}
