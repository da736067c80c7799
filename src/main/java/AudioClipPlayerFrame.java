/*
 * Plays the sound sources listed by its owning audioclipstream one after another. The constructor
 * calls prepareUrls to build a source string and two flags for each index. play() starts a thread
 * that enters run(), which loops over firstFile..lastFile, creates an AudioStreamer for each entry
 * and polls it every 250 ms while updating the status line and the progress bar. For each entry,
 * run() also starts a second thread on the same object; setting state to 1 first routes that
 * thread into monitorProgress. pause, skip, seekTo and reset act on the shared player, index and
 * thread fields from outside that loop.
 */
import java.awt.Event;
import java.awt.Frame;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class AudioClipPlayerFrame extends Frame implements Runnable
{
	public boolean stopped;
	public Thread loadThread;
	/**
	 * When run() sees 1, it clears the value and becomes the progress monitor, so only the thread
	 * started right after it is set takes that branch.
	 */
	public int state;
	public audioclipstream stream;
	/**
	 * monitorProgress returns once its computed progress reaches this value, but only when the
	 * value is positive.
	 */
	public int limit;
	/**
	 * -1 from the constructor means no non-null name was found; prepareUrls then leaves lastFile
	 * at -2, so the range is empty.
	 */
	public int firstFile;
	public int lastFile;
	public boolean closed;
	public boolean ended;
	public Thread playThread;
	public AudioStreamer player;
	public int index;
	public int startPos;
	public int playedFrom;
	// true while playback waits; cleared by play(), set again by pause()
	public boolean paused;
	public URL logURL;
	public long timestamp;

	/**
	 * Fills urls, fixedName and tagged for each index with a non-null name; null names keep null
	 * and false entries, and run() skips them as well.
	 */
	public void prepareUrls()
	{
		urls=new String[stream.nSounds];
		fixedName=new boolean[stream.nSounds];
		tagged=new boolean[stream.nSounds];
		// Computed once and reused, so every entry in the session gets the same stamp.
		if(sessionStamp==null) sessionStamp=timestampSuffix();
		for(int i=0;i<stream.nSounds;i++)
		{
			if(stream.names[i]==null) continue;
			if(stream.names[i].endsWith(decodeText("")))
			{
				fixedName[i]=true;
			}
			urls[i]=stream.names[i];
			if(!fixedName[i] && !urls[i].endsWith(decodeText("")) && !urls[i].endsWith(decodeText("")))
			{
				urls[i]+=""+hi;
				// Marks entries that had hi appended; run() later rewrites the ends of these
				// entries with the learned suffix.
				tagged[i]=true;
			}
			int space;
			while((space=urls[i].indexOf(" "))>=0)
			{
				urls[i]=urls[i].substring(0,space)+decodeText("")+urls[i].substring(space+1,urls[i].length());
			}
			lastFile=i;
			if(firstFile==-1)
			{
				firstFile=i;
				if(stream.loopPlayback && !fixedName[i])
				{
					if(!urls[i].endsWith(""+hi))
					{
						// In loop mode, the first entry's last two characters are replaced by hi
						// unless it already ends with hi.
						urls[i]=urls[i].substring(0,urls[i].length()-2)+hi;
					}
				}
			}
		}
	}

	/**
	 * Returns the current time in milliseconds as text, or an empty string when the code base has
	 * no host.
	 */
	public String timestampSuffix()
	{
		Date dat=new Date();
		Long lon=new Long(dat.getTime());
		return stream.getCodeBase().getHost().length()>0?""+lon.toString():"";
	}

	/**
	 * hi and sessionStamp are assigned before prepareUrls because it appends hi and computes
	 * sessionStamp when it is null.
	 */
	public AudioClipPlayerFrame(audioclipstream parent,String name)
	{
		super(name);
		stream=parent;
		paused=true;
		firstFile=-1;
		lastFile=-2;
		suffix=null;
		hi=decodeText("");
		timestamp=0L;
		kbps=0;
		sessionStamp=null;
		closed=false;
		ended=false;
		player=null;
		startPos=0;
		playedFrom=0;
		currentSource=null;
		logURL=null;
		prepareUrls();
	}

	/**
	 * The empty override means calling show() does not display this frame.
	 */
	public void show()
	{
	}

	/**
	 * Stops the loader thread, the streamer and the play thread before releasing the window.
	 */
	public void dispose()
	{
		if(loadThread!=null)
		{
			loadThread.stop();
			loadThread=null;
		}
		if(player!=null)
		{
			player.stop();
			player=null;
		}
		if(playThread!=null)
		{
			playThread.stop();
			playThread=null;
		}
		stopped=true;
		super.dispose();
	}

	/**
	 * Stopping the player ends the current entry, and run()'s for-loop then applies index++. For a
	 * negative offset, subtracting 2 lands on the previous entry: index 3 becomes 1 and then 2.
	 * Below firstFile-1 it wraps to lastFile-1, so the ++ gives lastFile.
	 */
	public void skip(int offset)
	{
		if(playThread!=null && player!=null)
		{
			player.stop();
			if(offset<0)
			{
				index-=2;
				if(index<firstFile-1) index=lastFile-1;
			}
		}
	}

	/**
	 * The decrement cancels the for-loop's index++, so the same entry is rebuilt and seeked to
	 * startPos. stopFlag=1 also releases the paused wait in run().
	 */
	public void seekTo(int poss)
	{
		if(playThread!=null && player!=null)
		{
			startPos=poss;
			player.stopFlag=1;
			player.stop();
			index--;
		}
	}

	public void run()
	{
		if(state==1)
		{
			state=0;
			monitorProgress();
			return;
		}
		// With no playable names, shows a message and resets the controls.
		if(firstFile==-1)
		{
			MessageDialog.showMessage(decodeText(""));
			reset();
		}
		System.gc();
		do
		{
			try
			{
				for(index=firstFile;index<=lastFile;index++)
				{
					if(stream.names[index]==null) continue;
					// Once a streamer has reported a suffix, each non-fixed entry that is looping
					// or tagged is cut after the position found by lastIndexOf and ends with that
					// suffix.
					if(suffix!=null && !fixedName[index])
					{
						if(stream.loopPlayback || tagged[index])
						{
							if(!urls[index].endsWith(""+suffix))
							{
								int cut=urls[index].lastIndexOf("");
								urls[index]=urls[index].substring(0,cut+1)+suffix;
							}
						}
					}
					currentSource=urls[index];
					boolean noCache=false;
					if(currentSource.endsWith(decodeText(""))) noCache=true;
					if(stream.playerState==-1) noCache=true;
					// Appending the current time makes the request string differ on each pass.
					if(noCache || !stream.bDirect) currentSource+=timestampSuffix();
					// Before any suffix is known, the session stamp replaces the value built above
					// for looping or tagged entries.
					if(suffix==null)
					{
						if(!fixedName[index])
						{
							if(stream.loopPlayback || tagged[index]) currentSource=urls[index]+sessionStamp;
						}
					}
					if(stream.playCallback!=null) stream.evalScript(stream.playCallback);
					stream.nextEventIndex=0;

					// The enabled setting is passed only for a single sound with no start offset;
					// otherwise false is passed.
					player=new AudioStreamer(stream.getCodeBase(),stream.getDocumentBase(),stream.remoteLines,currentSource,stream.copyright,stream.iUpdate,true,false,(stream.nSounds>1 || startPos>0)?false:stream.enabled,stream.loopPlayback);
					player.setFlags(fixedName[index],tagged[index],suffix);
					player.seek(startPos);
					playedFrom=startPos;
					// startPos is cleared so that only this entry seeks. state must be 1 before
					// the loader thread starts so that it runs monitorProgress.
					startPos=0;
					state=1;
					loadThread=new Thread(this,decodeText(""));
					loadThread.start();
					while(paused && player.stopFlag==0) Thread.sleep(250);
					stream.dirty=false;
					String msg=null;
					// Milliseconds played, starting from the seek point (for example, 12 s gives
					// 12000). It is raised to the highest getPlayedMillis value seen.
					int played=playedFrom*1000;
					if(player.stopFlag==0)
					{
						player.resume();
						logURL=null;
						while(player.getStatus().compareTo(decodeText(""))!=0 || player.playerThread!=null && player.playerThread.isAlive())
						{
							if(suffix==null) suffix=player.getSuffix();
							// A start entry is logged once per entry, when a suffix first becomes
							// known, if bit 2 of logFlags is set.
							if(logURL==null && suffix!=null)
							{
								stream.dirty=true;
								logURL=new URL(stream.getCodeBase(),player.path);
								if((stream.logFlags&2)==2)
								{
									stream.logPlayback(decodeText(""),logURL,player.getDownloadBitsPerSecond()/1000,playedFrom*1000,playedFrom*1000);
								}
							}
							kbps=player.getBitsPerSecond()/1000;
							updateStatus(player.getPlayedMillis()/1000,player.getLength()/1000,kbps,stream.names[index]);
							if(played<player.getPlayedMillis()) played=player.getPlayedMillis();
							// Any player state other than 1 stops polling and clears enabled, so
							// the outer do-while ends after this pass.
							if(player.state!=1)
							{
								msg=decodeText("")+stream.getCodeBase();
								stream.enabled=false;
								break;
							}
							Thread.sleep(250);
						}
					}
					if(played<player.getPlayedMillis()) played=player.getPlayedMillis();
					// If bit 4 of logFlags is set, logs the end with the play span from playedFrom
					// to played.
					if((stream.logFlags&4)==4 && logURL!=null) stream.logPlayback(decodeText(""),logURL,player.getDownloadBitsPerSecond()/1000,playedFrom*1000,played);
					stream.fireEvents(99999999);
					player.stop();
					player=null;
					if(msg!=null) MessageDialog.showMessage(msg);
				}
			}
			catch(InterruptedException ie)
			{
				MessageDialog.showMessage(decodeText(""));
				ie.printStackTrace();
				reset();
			}
			catch(NullPointerException ne)
			{
				ne.printStackTrace();
				reset();
			}
			catch(MalformedURLException e)
			{
				e.printStackTrace();
				reset();
			}
		}
		while(stream.enabled && firstFile<=lastFile);
		reset();
	}

	/**
	 * Clearing paused releases run()'s wait. A dead play thread is dropped together with its
	 * player before a new thread starts.
	 */
	public void play()
	{
		paused=false;
		if(playThread!=null && !playThread.isAlive())
		{
			playThread=null;
			if(player!=null)
			{
				player.stop();
				player=null;
			}
		}
		if(playThread==null)
		{
			playThread=new Thread(this,decodeText(""));
			playThread.start();
		}
		if(player!=null) player.resume();
		showStatus(decodeText(""));
	}

	public void pause()
	{
		paused=true;
		if(playThread!=null && playThread.isAlive())
		{
			if(player!=null) player.pause();
			showStatus(decodeText(""));
		}
	}

	/**
	 * Restores the control buttons, logs the end if a URL was logged, and stops the loader, the
	 * streamer and then the play thread. stopCallback runs only when a play thread exists.
	 */
	public void reset()
	{
		stream.controlPanel.enable(true);
		stream.pauseButton.enable(true);
		stream.stopButton.enable(false);
		stream.progressBar.enable(false);
		if(player!=null && logURL!=null)
		{
			if((stream.logFlags&4)==4 && logURL!=null) stream.logPlayback(decodeText(""),logURL,player.getDownloadBitsPerSecond()/1000,playedFrom*1000,player.getPlayedMillis());
			stream.fireEvents(99999999);
		}
		if(stream.bManualStart)
		{
			stream.controlPanel.setActive(false);
			stream.controlPanel.refresh();
			stream.bManualStart=false;
		}
		if(loadThread!=null)
		{
			loadThread.stop();
			loadThread=null;
		}
		if(player!=null)
		{
			player.stop();
			player=null;
		}
		showStatus(decodeText(""));
		if(playThread!=null)
		{
			if(stream.stopCallback!=null) stream.evalScript(stream.stopCallback);
			playThread.stop();
			playThread=null;
		}
	}

	/**
	 * For one enabled sound with a known duration, the time wraps: 130 s into a 60 s clip shows
	 * 10.
	 */
	public void updateStatus(int played,int duration,int kbps,String name)
	{
		String time=formatTime(played);
		if(stream.nSounds==1 && stream.enabled && duration>0)
		{
			played%=duration;
			time=formatTime(played);
		}
		else
		{
			if(duration>0 && stream.playerState>0) time+=decodeText("")+formatTime(duration);
		}
		stream.progressBar.setTime(played,duration,time);
		stream.progressBar.setProgress((float)player.progress);
		showStatus(time+decodeText("")+kbps+decodeText("")+name);
	}

	/**
	 * Splits seconds into hours, minutes 0–59 and seconds. For example, 3725 gives 1, 2 and 5.
	 */
	public static String formatTime(int played)
	{
		String out="";
		int h=played/3600;
		int s;
		int min=(played/60)%60;
		s=played%60;
		if(h>0)
		{
			out+=h+"";
		}
		if(min<10)
		{
			out+="";
		}
		out+=min+"";
		if(s<10)
		{
			out+="";
		}
		out+=s;
		return out;
	}

	public void showStatus(String msg)
	{
		// Status text is suppressed while playerState is 0.
		if(stream.playerState==0) return;
		stream.showStatus(msg);
	}

	public boolean action(Event evt,Object arg)
	{
		return false;
	}

	public boolean handleEvent(Event evt)
	{
		if(evt.id==Event.WINDOW_DESTROY)
		{
			dispose();
			return true;
		}
		return super.handleEvent(evt);
	}

	/**
	 * progress is bytesRead/64000*bitsPerSecond: 32000 bytes at 128000 gives 64000. While
	 * timerInterval is positive, polling runs every 50 ms and fires event 1001 once the played
	 * seconds reach it. Otherwise polling runs every 2000 ms.
	 */
	public void monitorProgress()
	{
		int lastProgress=0;
		double value=0d;
		long interval=2000;
		long flag=2000;
		try
		{
			while(player!=null)
			{
				if(player.buffer!=null)
				{
					int progress=(int)(player.buffer.bytesRead/64000.0*player.buffer.bitsPerSecond);
					if(progress>=limit && limit>0)
					{
						return;
					}
					if(player.getStatus().compareTo(decodeText(""))==0)
					{
						if((flag%2000)==0){
							if(lastProgress==progress){
								showStatus(decodeText(""));
							}
						}
					}
					lastProgress=progress;
					if(stream.timerInterval>0d)
					{
						double n=stream.timerInterval;
						if(n<=player.getPlayedMillis()/1000d)
						{
							stream.timerInterval=0;
							stream.postEvent(new Event(stream,1001,decodeText("")));
						}
						// Sets interval to 50 and adds 50 to flag, so flag%2000 is 0 once every 40
						// ticks.
						flag+=interval=50;
					}
					else
					{
						interval=2000;
						flag=2000;
					}
				}
				Thread.sleep(interval);
			}
		}
		catch(NullPointerException e1)
		{
			System.out.println(decodeText(""));
		}
		catch(InterruptedException ie)
		{
			MessageDialog.showMessage(decodeText(""));
		}
	}
	public String[] urls;
	public boolean[] fixedName;
	public boolean[] tagged;
	public int kbps;
	/**
	 * Null until the first streamer reports one; it is then shared by every later entry.
	 */
	public String suffix;
	public String hi;
	public String sessionStamp;
	public String currentSource;

	// Strings are stored XOR-encoded with a repeating five-character key
	private static String decodeText(String in)
	{
		// Each character is XORed with the key character at position i%5, so applying the method
		// twice restores the input.
		char[] inb=in.toCharArray();
		int length=inb.length;
		for(int i=0;i<length;i++)
		{
			char before=inb[i];
			switch(i%5){
				case 0:
					before^='1';
					break;
				case 1:
					before^='!';
					break;
				case 2:
					before^='&';
					break;
				case 3:
					before^='B';
					break;
				default:
					before^='g';
					break;
			}
			inb[i]=before;
		}
		return new String(inb);
	}
}
