/*
 * Holds one chat user's nick, real name, comment and host and speaker flags, and builds the label
 * shown for that user.
 */
package app;

class UserInfo 
{
	private String nick;
	private boolean host;
	private boolean speaker;
	private String realName;
	private String comment;

	/**
	 * Every constructor leaves speaker false; strings not passed as arguments default to empty
	 * strings.
	 */
	public UserInfo() 
	{
		nick = "";
		realName = "";
		comment = "";
		host = false;
		speaker = false;
	}

	public UserInfo(String nick, String realName) 
	{
		this.nick = nick;
		this.realName = realName;
		this.comment = "";
		host = false;
		speaker = false;
	}

	public UserInfo(String nick, String realName, String comment) 
	{
		this.nick = nick;
		this.realName = realName;
		this.comment = comment;
		host = false;
		speaker = false;
	}

	public UserInfo(String nick, String realName, boolean host) 
	{
		this.nick = nick;
		this.realName = realName;
		this.comment = "";
		this.host = host;
		speaker = false;
	}

	public void setHost(boolean host) 
	{
		this.host = host;
	}

	public void setNick(String nick) 
	{
		this.nick = nick;
	}

	public boolean isHost() 
	{
		return host;
	}

	public String getRealName() 
	{
		return realName;
	}

	public void setRealName(String realName) 
	{
		this.realName = realName;
	}

	public String getNick() 
	{
		return nick;
	}

	public String getComment() 
	{
		return comment;
	}

	public void setComment(String comment) 
	{
		this.comment = comment;
	}

	public boolean isSpeaker() 
	{
		return speaker;
	}

	public void setSpeaker(boolean speaker) 
	{
		this.speaker = speaker;
	}

	/**
	 * Host takes precedence over speaker, so a user with both flags gets only " (host)", e.g.
	 * "guest (host)"; with neither flag the nick is returned unchanged.
	 */
	public String getDisplayName() 
	{
		if (host) 
		{
			// String.valueOf turns a null nick into "null" instead of failing.
			return new StringBuffer(String.valueOf(nick)).
				append(" (host)").toString();
		} 
		else if (speaker) 
		{
			return new StringBuffer(String.valueOf(nick)).
				append(" (spkr)").toString();
		}
		return nick;
	}
}
