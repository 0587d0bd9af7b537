// Stand-in for the server's API: one entry's score in an objective.
package org.bukkit.scoreboard;

public class Score {
	public int score;

	public void setScore(int score) { this.score = score; }
}
