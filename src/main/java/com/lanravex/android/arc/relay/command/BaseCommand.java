/*
 * One close method lets a session end commands of any kind alike.
 */
package com.lanravex.android.arc.relay.command;

/**
 * A command a control session runs for the viewer; the session closes its commands when it ends.
 */
public interface BaseCommand {

	void close();
}
