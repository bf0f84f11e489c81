package com.nordavio.jdbc;

import java.util.Vector;

/**
 * Convert SQL query string to tokens.
 */
class SQLTokenizer
{
	private StringBuffer	m_strbSQL = null;
	/**
	 * Index of the last consumed character, -1 before anything is read. The next token always
	 * starts at m_nCurrentPosition + 1.
	 */
	private int				m_nCurrentPosition = -1;

	private static final char[] SZ_CH_WHITE_SPACES = { ' ', '\t', '\n', '\r' };
	private static final char[] SZ_CH_ONE_CHAR_TOKENS = { '*', '.', ',', '?', '=', '(', ')', '{', '}' };
	/**
	 * Row 0 holds the openers and row 1 the closer at the same index. Quotes close themselves and
	 * [ closes with ]. getClosingChar takes the first match, so the repeated single quote is never
	 * reached.
	 */
	private static final char[][] SZ_CH_TOKEN_ENCLOSERS = { { '"', '\'', '[', '\'' },
													  { '"', '\'', ']', '\'' } };

	// objects in Vector are java.lang.Integer
	private Vector					m_vctrTokenLocations = new Vector();

	/**
	 * C'tor.
	 */
	SQLTokenizer( StringBuffer strbSQL )
		throws IllegalArgumentException
	{
		if ( strbSQL == null )
		{
			throw new IllegalArgumentException( "com.nordavio.jdbc.SQLTokenizer.SQLTokenizer::SQL string must not be null" );
		}

		// skip over any white spaces
		m_strbSQL = strbSQL;
		// All-whitespace input leaves the position on the last character, so hasMoreTokens is
		// false from the start.
		skipChars( SZ_CH_WHITE_SPACES );
	}

	boolean hasMoreTokens()
		throws Exception
	{
		if ( m_strbSQL == null )
			throw new Exception( "com.nordavio.jdbc.SQLTokenizer.hasMoreTokens::SQL string must not be null" );

		return ( m_nCurrentPosition < m_strbSQL.length() - 1 );
	}

	String getNextToken()
		throws Exception
	{
		if ( m_strbSQL == null )
			throw new Exception( "com.nordavio.jdbc.SQLTokenizer.getNextToken::SQL string must not be null" );

		// cannot return token if we're beyond the end of string
		if ( ! hasMoreTokens() )
			throw new Exception( "com.nordavio.jdbc.SQLTokenizer.getNextToken::There are no more tokens" );

		// store token begining character position
		m_vctrTokenLocations.addElement( new Integer( m_nCurrentPosition + 1 ) );
		
		String sToken = null;

		// non white spaces
		char chCurrent = m_strbSQL.charAt( m_nCurrentPosition + 1 );

		if ( charIsInArray( m_strbSQL.charAt( m_nCurrentPosition+1 ), SZ_CH_TOKEN_ENCLOSERS[0] ) )
		{
			// move forward beyond the first enclosing
			m_nCurrentPosition++;

			int nOffset = m_nCurrentPosition;

			// get the matching closing character
			char chCloser = getClosingChar( m_strbSQL.charAt( m_nCurrentPosition ) );

			// hackorama to handle cases like 'r\xF9'
			String sAfterClosing = moveToChar( chCloser );

			// The token keeps its opening and closing characters, and a doubled closer is kept
			// once: 'it''s' becomes the token 'it's'.
			if ( sAfterClosing != null )
			{
				// return sToken
				sToken = String.valueOf( chCurrent ) + sAfterClosing;
			}
			else
			{
				// invalid enclosing string
				throw new Exception( "com.nordavio.jdbc.SQLTokenizer.getNextToken::A closing " + chCloser +
					" is missing : " + m_strbSQL.substring( nOffset ) );
			}
		}
		else if ( Character.isLetter( m_strbSQL.charAt( m_nCurrentPosition + 1 ) ) )
		{
			// move current position and process token
			m_nCurrentPosition++;

			// hackorama
			sToken = moveToEndOfWord();
		}
		else if ( Character.isDigit( m_strbSQL.charAt( m_nCurrentPosition + 1 ) ) ||
				  m_strbSQL.charAt( m_nCurrentPosition + 1 ) == '-' ||
				  m_strbSQL.charAt( m_nCurrentPosition + 1 ) == '+' )
		{
			// A leading '-' is kept and a leading '+' dropped before a digit: -12.5 gives -12.5, +7
			// gives 7 and a '+' with no digit after it gives +. A '.' after digits is consumed even
			// when no digit follows, so 12. gives 12.
			sToken = "";

			if ( m_strbSQL.charAt( m_nCurrentPosition + 1 ) == '-' ||
				 m_strbSQL.charAt( m_nCurrentPosition + 1 ) == '+' )
			{
				if ( m_strbSQL.charAt( m_nCurrentPosition + 1 ) == '-' ||
					 m_nCurrentPosition + 2 > m_strbSQL.length() - 1 ||
					 ! Character.isDigit( m_strbSQL.charAt( m_nCurrentPosition + 2 ) ) )
				{
					sToken = String.valueOf( m_strbSQL.charAt( m_nCurrentPosition + 1 ) );
				}

				// move current position and process token
				m_nCurrentPosition++;
			}

			if ( m_nCurrentPosition + 1 > m_strbSQL.length() - 1 )
			{
				// end of query, nothing more to read
			}
			else if ( Character.isDigit( m_strbSQL.charAt( m_nCurrentPosition + 1 ) ) )
			{
				// move current position and process token
				m_nCurrentPosition++;

				// hackorama
				sToken += moveToEndOfDigits();

				if ( m_nCurrentPosition + 1 > m_strbSQL.length() - 1 )
				{
					// end of query, nothing more to read
				}
				else if ( m_strbSQL.charAt( m_nCurrentPosition + 1 ) == '.' )
				{
					// move current position and process token
					m_nCurrentPosition++;

					if ( m_nCurrentPosition + 1 > m_strbSQL.length() - 1 )
					{
						// end of query, nothing more to read
					}
					else if ( Character.isDigit( m_strbSQL.charAt( m_nCurrentPosition + 1 ) ) )
					{
						// move current position and process token
						m_nCurrentPosition++;

						// hackorama
						sToken += ( "." + moveToEndOfDigits() );
					}
				}
			}

		}
		else if ( charIsInArray( m_strbSQL.charAt( m_nCurrentPosition + 1 ), SZ_CH_ONE_CHAR_TOKENS ) )
		{
			// move current position
			m_nCurrentPosition++;

			// return sToken
			sToken = String.valueOf( m_strbSQL.charAt( m_nCurrentPosition ) );
		}
		else if ( chCurrent == '>' || chCurrent == '<' )
		{
			// move forward
			m_nCurrentPosition++;

			// '<' or '>' followed by '=' forms one token; '<>' comes out as two tokens, '<' then
			// '>'.
			if ( m_nCurrentPosition + 1 > m_strbSQL.length() - 1 )
			{
				// return sToken
				sToken = String.valueOf( chCurrent );
			}
			else if ( m_strbSQL.charAt( m_nCurrentPosition + 1 ) == '=' )
			{
				// move forward
				m_nCurrentPosition++;

				// return sToken
				sToken = String.valueOf( chCurrent ) + "=";
			}
			else
			{
				// return sToken
				sToken = String.valueOf( chCurrent );
			}
		}
		else if ( chCurrent == '!' )
		{
			// move forward
			m_nCurrentPosition++;

			if ( m_nCurrentPosition + 1 > m_strbSQL.length() - 1 )
			{
				throw new Exception( "Unrecognizable start of token : " + 
					m_strbSQL.substring( m_nCurrentPosition ) );
			}
			else if ( m_strbSQL.charAt( m_nCurrentPosition + 1 ) == '=' )
			{
				// move forward
				m_nCurrentPosition++;

				// return sToken
				sToken = "!=";
			}
			else
			{
				throw new Exception( "Unrecognizable start of token : " + 
					m_strbSQL.substring( m_nCurrentPosition ) );
			}
		}
		else
		{
			throw new Exception( "Unrecognizable start of token : " + 
				m_strbSQL.substring( m_nCurrentPosition + 1 ) );
		}

		// Skipping trailing whitespace keeps hasMoreTokens false when only whitespace remains. The
		// position moves onto the first blank beforehand because skipChars needs the current
		// character to be in the set.
		if ( m_nCurrentPosition + 1 <= m_strbSQL.length() - 1 &&
			 charIsInArray( m_strbSQL.charAt( m_nCurrentPosition + 1 ), SZ_CH_WHITE_SPACES ) )
		{
			// move forward
			m_nCurrentPosition++;

			skipChars( SZ_CH_WHITE_SPACES );
		}
		return sToken;
	}

	private void skipChars( char[] aChars )
	{
		// Empty SQL leaves the position at -1, so hasMoreTokens is false.
		if ( m_strbSQL.length() == 0 ) return;

		// if m_nCurrentPosition == -1, we're starting up, just skip
		if ( m_nCurrentPosition == -1 )
		{
			// check if current character is one that indicates a token happened
			if ( ! charIsInArray( m_strbSQL.charAt( 0 ), aChars ) )
				return;
			else
				m_nCurrentPosition++;
		}
		else if ( ! charIsInArray( m_strbSQL.charAt(  m_nCurrentPosition ), aChars ) )
		{
			// we're in the middle, check if current character is one that indicates end of a token
			return;
		}

		// begin scanning the query
		while ( m_nCurrentPosition + 1 <= m_strbSQL.length() - 1 )
		{
			if ( charIsInArray( m_strbSQL.charAt( m_nCurrentPosition + 1 ), aChars ) )
			{
				// escape this character
				m_nCurrentPosition++;
			}
			else
				// not a character that leads to skipping
				break;
		}
	}

	private boolean charIsInArray( char chToCheck, char[] aChars )
	{
		for ( int i=0; i<aChars.length; i++ )
		{
			if ( chToCheck == aChars[i] )
				return true;
		}

		return false;
	}

	// get everything until chCharacter
	// double character is treted as one
	private String moveToChar( char chCharacter )
	{
		// Consumes up to and including the first single chCharacter and returns the text read.
		// Returns null, with the position at the end, when none is found.
		StringBuffer strbText = new StringBuffer( "" );

		// begin scanning the query
		while ( m_nCurrentPosition + 1 <= m_strbSQL.length() - 1 )
		{
			// move current position
			m_nCurrentPosition++;

			// add character to string
			strbText.append( m_strbSQL.charAt( m_nCurrentPosition ) );

			// check for double character
			if ( m_strbSQL.charAt( m_nCurrentPosition ) == chCharacter )
			{
				if ( m_nCurrentPosition + 1 > m_strbSQL.length() - 1 )
				{
					// closing character at end of query, end of text
					return strbText.toString();
				}
				else if ( m_strbSQL.charAt( m_nCurrentPosition + 1 ) == chCharacter )
				{
					// it's a double closing character, keep going
					m_nCurrentPosition++;
				}
				else
				{
					// single closing character, end of text
					return strbText.toString();
				}
			}
		}

		// not all characters and the chCharacter was not found
		return null;
	}

	private String moveToEndOfWord()
	{
		if ( ! Character.isLetterOrDigit( m_strbSQL.charAt( m_nCurrentPosition ) ) )
			return null;

		// token string
		StringBuffer strbToken = new StringBuffer( "" );

		// add character to string
		strbToken.append( m_strbSQL.charAt( m_nCurrentPosition ) );

		// while next character is a letter or digit or underscore, keep fetching
		while ( m_nCurrentPosition + 1 <= m_strbSQL.length() - 1 )
		{
			// Words continue through letters, digits and '_' but must start with a letter, so
			// getNextToken rejects '_x'.
			if ( ( Character.isLetterOrDigit( m_strbSQL.charAt( m_nCurrentPosition + 1 ) ) ) ||
					m_strbSQL.charAt( m_nCurrentPosition + 1 ) == '_' )
			{
				// move current position
				strbToken.append( m_strbSQL.charAt( m_nCurrentPosition + 1 ) );
				m_nCurrentPosition++;
			}
			else
			{
				// return sToken
				return strbToken.toString();
			}
		}

		// end of query string, return what we got
		return strbToken.toString();

	}

	private String moveToEndOfDigits()
	{
		if ( ! Character.isDigit( m_strbSQL.charAt( m_nCurrentPosition ) ) )
			return null;

		// token string
		StringBuffer strbToken = new StringBuffer( "" );

		// add character to string
		strbToken.append( m_strbSQL.charAt( m_nCurrentPosition ) );

		// while next character is a digit, keep fetching
		while ( m_nCurrentPosition + 1 <= m_strbSQL.length() - 1 )
		{
			// Only digits count, so in 1e5 the 'e' starts a new token.
			if ( Character.isDigit( m_strbSQL.charAt( m_nCurrentPosition + 1 ) ) )
			{
				// move current position
				strbToken.append( m_strbSQL.charAt( m_nCurrentPosition + 1 ) );
				m_nCurrentPosition++;
			}
			else
			{
				// return sToken
				return strbToken.toString();
			}
		}

		// end of query string, return what we got
		return strbToken.toString();

	}

	private char getClosingChar( char chChar )
	{
		// Called only with a character already found in row 0, so getNextToken never gets the '0'
		// fallback.
		for ( int i=0; i<SZ_CH_TOKEN_ENCLOSERS[0].length; i++ )
		{
			if ( SZ_CH_TOKEN_ENCLOSERS[0][i] == chChar )
				return SZ_CH_TOKEN_ENCLOSERS[1][i];
		}

		// never happens
		return '0';
	}

	/**
	 * Roll back to a previous token meaning decrease iTokenCount tokens.
	 */
	void rollBack( int iTokenCount )
	{
		if ( iTokenCount <= 0 ) return;

		// reset token beginning location
		iTokenCount = Math.min( iTokenCount, m_vctrTokenLocations.size() );

		// Every read appends a start and none is removed, so after a rollback and a re-read the
		// vector holds repeated starts. Counting back from its end still gives the token read
		// iTokenCount reads ago, and larger counts are clamped to the oldest.
		Integer tokenBeginningLocation = (Integer)m_vctrTokenLocations.elementAt( m_vctrTokenLocations.size() - iTokenCount );

		// tokenBeginningLocation is beginning of token, want character before that
		m_nCurrentPosition = tokenBeginningLocation.intValue() - 1;
	}

	/**
	 * @return iff there is a next token, return it
	 */
	String peekAtNextToken()
		throws Exception
	{
		String sNextToken = getNextToken();
		
		// Resets the position to just before the token's first character, so the next getNextToken
		// reads it again.
		rollBack( 1 );

		return sNextToken;
	}
	
	/**
	 * Throws an exception iff the next token does not exist.
	 */
	void validateNextToken()
		throws Exception
	{
		// check if there's more tokens
		if ( ! hasMoreTokens() )
		{
			throw new Exception( "com.nordavio.jdbc.SQLTokenizer::validateNextToken: Query is incomplete, expected a token but found end of query." );
		}
	}
	
	/**
	 * Throws an exception iff the next token is not equal to sExpectedToken.
	 */
	void validateNextToken( String sExpectedToken )
		throws Exception
	{
		// check if expected token is valid
		if ( sExpectedToken == null )
			throw new Exception( "com.nordavio.jdbc.SQLTokenizer::validateNextToken: Expected token can not be null." );

		// check if there's more tokens
		if ( ! hasMoreTokens() )
		{
			throw new Exception( "com.nordavio.jdbc.SQLTokenizer::validateNextToken: Query is incomplete, expected " +
								 sExpectedToken + " but found end of query." );
		}

		// check if token matches sExpectedToken
		String sNextToken = peekAtNextToken();
		// The comparison ignores case. The token is only peeked, so the caller still reads it.
		if ( ! sNextToken.toUpperCase().equals( sExpectedToken.toUpperCase() ) )
		{
			throw new Exception( "com.nordavio.jdbc.SQLTokenizer::validateNextToken: Unexpected token - " + peekAtNextToken() +
								 " expected " + sExpectedToken + " instead" );
		}
	}
}
