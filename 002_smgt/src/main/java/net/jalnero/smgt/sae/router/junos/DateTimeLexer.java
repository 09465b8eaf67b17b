/*
 * Splits one header-prefixed log line into a single ENTRY token and, along the way, builds a
 * SyslogMessage from its header. nextToken accepts only '<' or end of input. mENTRY then runs
 * START (a priority in angle brackets, a number, a timestamp and four space-separated fields), the
 * MSG part (a dash or bracketed name="value" blocks) and optional trailing free text. Each rule
 * method appends the characters it matches to the shared text buffer and records where its own
 * slice began, so a caller can cut out exactly the span one sub-rule consumed. Semantic steps such
 * as parsing numbers, building the Date and building the SyslogMessage run only when
 * inputState.guessing is zero, so the lookahead probe in mBOM_OR_CHAR runs none of them.
 */
package net.jalnero.smgt.sae.router.junos;

import antlr.ByteBuffer;
import antlr.CharBuffer;
import antlr.CharScanner;
import antlr.CharStreamException;
import antlr.CharStreamIOException;
import antlr.InputBuffer;
import antlr.LexerSharedInputState;
import antlr.NoViableAltForCharException;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamIOException;
import antlr.TokenStreamRecognitionException;
import antlr.collections.impl.BitSet;

import java.io.InputStream;
import java.io.Reader;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

/**
 * Extends the ANTLR 2 CharScanner, which supplies LA lookahead, match and matchRange, the text
 * buffer, mark and rewind, and makeToken. Every mXXX method matches its characters and builds a
 * token of its own fixed type only when createToken is true.
 */
public class DateTimeLexer extends CharScanner implements MessageTypes, TokenStream {
    /**
     * Character sets consulted by mPARAM_VALUE and mNAME_CHARS, built once at class load from the
     * long arrays returned by the two builder methods at the end of the class.
     */
    public static final BitSet quotedCharSet = new BitSet(buildQuotedCharSet()), nameCharSet = new BitSet(buildNameCharSet());

    /**
     * Last SyslogMessage built by mSTART. It survives between nextToken calls, so it reflects the
     * most recent header whose construction succeeded, and it stays null until then.
     */
    private SyslogMessage result;

    /**
     * Meant to be read after nextToken has returned an ENTRY token; before any header has been
     * parsed it returns null.
     */
    public SyslogMessage getResult() {
        return result;
    }

    /**
     * Wraps the stream in an ANTLR ByteBuffer, so each input byte is seen as one char in 0..255,
     * which is the range the free-text rules and the byte order mark check work with.
     */
    public DateTimeLexer(InputStream inputStream) {
        this(new ByteBuffer(inputStream));
    }

    public DateTimeLexer(Reader reader) {
        this(new CharBuffer(reader));
    }

    public DateTimeLexer(InputBuffer inputBuffer) {
        this(new LexerSharedInputState(inputBuffer));
    }

    /**
     * All the other constructors end here. The shared input state holds the buffer, the line and
     * column, and the guessing depth that mBOM_OR_CHAR raises during its probe.
     */
    public DateTimeLexer(LexerSharedInputState state) {
        super(state);
        // Literal matching is case-sensitive. The literals table is left empty, so
        // testLiteralsTable in nextToken finds no entry and keeps the token type unchanged.
        caseSensitiveLiterals = true;
        setCaseSensitive(true);
        literals = new Hashtable<Object, Object>();
    }

    /**
     * Returns one ENTRY token per call, or an EOF token once input is exhausted. Any character
     * other than a leading '<', including a line break left after an entry with no trailing text,
     * raises a recognition error that reaches the caller as TokenStreamRecognitionException.
     */
    public Token nextToken() throws TokenStreamException {
        Token resultToken;
        while (true) {
            Token token = null;
            int type = Token.INVALID_TYPE;
            // Clears the shared text buffer, so the new token's text starts at index 0 and every
            // rule's firstTokenIndex slice is relative to this token.
            resetText();
            try {
                try {
                    // One character of lookahead picks the rule; '<' is the only character an
                    // entry may start with.
                    if (LA(1)=='<') {
                        mENTRY(true);
                        resultToken = _returnToken;
                    }
                    else if (LA(1)==EOF_CHAR) {
                        // uponEOF is the CharScanner hook for end of input; the EOF token built
                        // next carries no text.
                        uponEOF();
                        _returnToken = makeToken(Token.EOF_TYPE);
                    }
                    else {
                        throw new NoViableAltForCharException((char)LA(1), getFilename(), getLine(), getColumn());
                    }
                    // A null token means the rule produced none; the loop then scans again instead
                    // of returning null.
                    if ( _returnToken==null ) continue;
                    int _ttype = _returnToken.getType();
                    _ttype = testLiteralsTable(_ttype);
                    _returnToken.setType(_ttype);
                    return _returnToken;
                }
                catch (RecognitionException e) {
                    throw new TokenStreamRecognitionException(e);
                }
            }
            catch (CharStreamException cse) {
                if ( cse instanceof CharStreamIOException ) {
                    throw new TokenStreamIOException(((CharStreamIOException)cse).io);
                }
                else {
                    throw new TokenStreamException(cse.getMessage());
                }
            }
        }
    }

    /**
     * Whole-entry rule: START, one space, MSG, then the rest of the input as free text, but only
     * if another space follows. Example: for "<13>1 - host app - - -" the last three dashes fill
     * PROC_ID, MULTITOKEN and MSG; no space follows the final dash, so the entry ends there.
     */
    public final void mENTRY(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
        Token resultToken = null;
        // Offset in the shared text where this rule's characters start, 0 here because nextToken
        // has just reset the text; sub-rules append after it, so the slice from here to the end is
        // exactly what ENTRY matched.
        int firstTokenIndex = text.length();
        int type = 4;
        // Order matters because all sub-rules append to the same text: the slice mSTART hands to
        // SyslogMessage ends just before the space consumed here.
        mSTART(false);
        mSPACE(false);
        mMSG(false);

        // Without this space the entry ends right after MSG and no free text is read.
        if (LA(1) == ' ') {
            mSPACE(false);
            mBOM_OR_CHAR(false);
        }

        // Type 4 is not SKIP, so when nextToken passes true a token is built. Its text is the
        // whole matched entry, minus characters dropped by escape and byte-order-mark handling.
        if (_createToken && resultToken == null && type != Token.SKIP) {
            resultToken = makeToken(type);
            String token = new String(text.getBuffer(), firstTokenIndex, text.length() - firstTokenIndex);
            resultToken.setText(token);
        }

        _returnToken = resultToken;
    }

    /**
     * Header rule: '<' priority '>', then a number, DATETIME, IDENT, APP_NAME, PROC_ID and
     * MULTITOKEN, separated by single spaces.
     */
    protected final void mSTART(boolean createToken) throws RecognitionException, CharStreamException, TokenStreamException {
        Token resultToken = null;
        int firstTokenIndex = text.length();
        int tokenType = 5;
        mLANGLE(false);
        mDEC_INT(false);
        mSPACE(false);
        mDATETIME(false);
        mSPACE(false);
        mIDENT(false);
        mSPACE(false);
        mAPP_NAME(false);
        mSPACE(false);
        mPROC_ID(false);
        mSPACE(false);
        mMULTITOKEN(true);
        Token multiTokenResult = this._returnToken;

        // The header text is handed over only on a real parse, not while guessing. The slice runs
        // from '<' through the last header field and leaves out the space that follows it.
        if (inputState.guessing == 0) {
            try {
                // If the SyslogMessage constructor throws, the exception is swallowed and result
                // keeps whatever it held before, so getResult can return an earlier header.
                result = new SyslogMessage(new String(text.getBuffer(), firstTokenIndex, text.length() - firstTokenIndex));
            }
            catch (Exception ex) {
                // do nothing
            }
        }

        if (createToken && resultToken == null && tokenType != Token.SKIP) {
            resultToken = makeToken(tokenType);
            String token = new String(text.getBuffer(), firstTokenIndex, text.length() - firstTokenIndex);
            resultToken.setText(token);
        }

        _returnToken = resultToken;
    }

    /**
     * Matches exactly one space; a second space in a row makes the following rule fail, because
     * none of them accepts ' ' as its first character.
     */
    protected final void mSPACE(boolean createToken) throws RecognitionException, CharStreamException, TokenStreamException {
        Token resultToken = null;
        int firstTokenIndex = text.length();
        int tokenType = 32;

        match(' ');

        if (createToken && resultToken == null && tokenType != Token.SKIP) {
            resultToken = makeToken(tokenType);
            String token = new String(text.getBuffer(), firstTokenIndex, text.length() - firstTokenIndex);
            resultToken.setText(token);
        }

        _returnToken = resultToken;
    }

    /**
     * MSG is either a single '-' or one or more '[...]' blocks written back to back with no space
     * between them; any other first character fails.
     */
    protected final void mMSG(boolean createToken) throws RecognitionException, CharStreamException, TokenStreamException {
        Token resultToken = null;
        int firstTokenIndex = text.length();
        int tokenType = 16;

        // The first character alone decides which form is read.
        switch (LA(1)) {
            case '-':
                mDASH(false);
                break;
            // Each pass consumes one complete bracketed block, so the loop goes on only when the
            // next block starts right after the previous ']'.
            case '[': {
                int count = 0;
                while (LA(1) == '[') {
                    mSDC_MSG(false);
                    count++;
                }
                if (count >= 1) {
                    break;
                }
                throw new NoViableAltForCharException(LA(1), getFilename(), getLine(), getColumn());
            }
            default:
                throw new NoViableAltForCharException(LA(1), getFilename(), getLine(), getColumn());
        }

        if (createToken && resultToken == null && tokenType != Token.SKIP) {
            resultToken = makeToken(tokenType);
            String token = new String(text.getBuffer(), firstTokenIndex, text.length() - firstTokenIndex);
            resultToken.setText(token);
        }

        _returnToken = resultToken;
    }

    /**
     * One bracketed block: '[' and a tag name, then zero or more ' name="value"' pairs, then ']'.
     * Example: for [ev id="7" msg="a\"b"] the tag is "ev", the first value is 7, and the second
     * value's text is a"b because the backslash is removed.
     */
    protected final void mSDC_MSG(boolean createToken) throws RecognitionException, CharStreamException, TokenStreamException {
        Token resultToken = null;
        int firstTokenIndex = text.length();
        int tokenType = 17;

        match('[');
        // The tag name must follow '[' directly; '[' followed by a space or ']' fails here.
        mTAGNAME(false);

        // name="value" pairs
        while (LA(1) == ' ') {
            // A space after the tag or after a closing quote always starts another pair, so a
            // trailing space before ']' fails because mPARAM_NAME needs at least one name
            // character.
            mSPACE(false);
            mPARAM_NAME(true);
            Token paramName = _returnToken;
            // No spaces are allowed around '=', and the value must be double-quoted; match throws
            // on any other character here.
            match('=');
            match('"');
            // The value may be empty: mPARAM_VALUE stops at the first quote that is not escaped,
            // and the next match consumes it.
            mPARAM_VALUE(true);
            Token paramValue = _returnToken;
            match('"');
        }

        // Fails if a closing quote is followed by anything other than a space or ']'.
        match(']');

        if (createToken && resultToken == null && tokenType != Token.SKIP) {
            resultToken = makeToken(tokenType);
            String token = new String(text.getBuffer(), firstTokenIndex, text.length() - firstTokenIndex);
            resultToken.setText(token);
        }

        _returnToken = resultToken;
    }

    /**
     * Reads the optional trailing text after MSG and its space. A three-byte byte order mark at
     * its start is tested by a lookahead probe and, if present, left out of the text; otherwise
     * all remaining characters in 0..255 are taken as they are.
     */
    protected final void mBOM_OR_CHAR(boolean createToken) throws RecognitionException, CharStreamException, TokenStreamException {
        Token resultToken = null;
        int firstTokenIndex = text.length();
        int tokenType = 23;
        boolean isBom = false;

        // Two characters of lookahead only preselect; the probe below confirms the third byte
        // before the input is treated as starting with a mark.
        if (LA(1) == '\u00ef' && LA(2) == '\u00bb') {
            // Saves the input position so the probe can be undone; raising guessing makes every
            // rule skip its semantic actions while probing.
            int markIndex = mark();
            isBom = true;
            inputState.guessing++;

            try {
                mBOM(false);
            } catch (RecognitionException recogEx) {
                // A failed probe, such as the first two bytes followed by some other byte, falls
                // back to plain free text.
                isBom = false;
            }

            // Rewinding returns to the first mark byte whether or not the probe matched, so the
            // path chosen below reads the input again from the same spot; the guessing depth is
            // then restored.
            rewind(markIndex);
            inputState.guessing--;
        }

        // A space followed directly by end of input fails here, since EOF_CHAR lies outside 0..255
        // and neither branch applies.
        if (isBom) {
            mBOM_THEN_TEXT(false);
        } else if (LA(1) >= '\0' &&
                LA(1) <= '\u00ff') {
            mMISC_TEXT(false);
        } else {
            throw new NoViableAltForCharException(LA(1), getFilename(), getLine(), getColumn());
        }

        if (createToken && resultToken == null && tokenType != Token.SKIP) {
            resultToken = makeToken(tokenType);
            String token = new String(text.getBuffer(), firstTokenIndex, text.length() - firstTokenIndex);
            resultToken.setText(token);
        }

        _returnToken = resultToken;
    }

    /**
     * Reads '<', a priority of one to three digits, and '>'; a fourth digit makes match('>') fail.
     */
    protected final void mLANGLE(boolean createToken) throws RecognitionException, CharStreamException, TokenStreamException {
        Token resultToken = null;
        int firstTokenIndex = text.length();
        int tokenType = 6;

        match('<');
        mPRIORITY(false);
        match('>');

        if (createToken && resultToken == null && tokenType != Token.SKIP) {
            resultToken = makeToken(tokenType);
            String token = new String(text.getBuffer(), firstTokenIndex, text.length() - firstTokenIndex);
            resultToken.setText(token);
        }

        _returnToken = resultToken;
    }

    /**
     * Leading zeros are accepted and the value is not range-checked, so "<0>", "<007>" and "<999>"
     * all match. After each digit, '>' ends the number and anything other than a digit fails; the
     * caller consumes the '>'.
     */
    protected final void mPRIORITY(boolean createToken) throws RecognitionException, CharStreamException, TokenStreamException {
        Token resultToken = null;
        int firstTokenIndex = text.length();
        int tokenType = 7;

        // one to three digits
        mDIGIT(false);

        // Example "<134>": '1' is matched above, LA(1) is '3' so a second digit is taken, then
        // LA(1) is '4' so a third, and mLANGLE matches the '>'.
        switch (LA(1)) {
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
            mDIGIT(false);

            switch (LA(1)) {
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                mDIGIT(false);
                break;
            case '>':
                break;
            default:
                throw new NoViableAltForCharException(LA(1), getFilename(),
                        getLine(), getColumn());
            }
            break;
        case '>':
            break;
        default:
            throw new NoViableAltForCharException(LA(1), getFilename(),
                getLine(), getColumn());
        }

        if (createToken && resultToken == null && tokenType != Token.SKIP) {
            resultToken = makeToken(tokenType);
            String token = new String(text.getBuffer(), firstTokenIndex, text.length() - firstTokenIndex);
            resultToken.setText(token);
        }

        _returnToken = resultToken;
    }

    /**
     * A number of one to three digits that must not start with '0' and must be followed by a
     * space, such as "1" or "120". "0" and "01" fail in mNONZERO_DIGIT; "1000" fails in the caller
     * when mSPACE sees the fourth digit.
     */
    protected final void mDEC_INT(boolean createToken)
            throws RecognitionException, CharStreamException,
                TokenStreamException {
        Token resultToken = null;
        int firstTokenIndex = text.length();
        int tokenType = 8;

        mNONZERO_DIGIT(false);

        // The space is only peeked at here; the mSPACE call that follows in mSTART consumes it.
        switch ( LA(1) ) {
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
            mDIGIT(false);

            switch ( LA(1)) {
            case ' ':
                break;
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                mDIGIT(false);
                break;
            default:
                throw new NoViableAltForCharException(LA(1), getFilename(),
                        getLine(), getColumn());
            }
            break;
        case ' ':
            break;
        default:
            throw new NoViableAltForCharException(LA(1), getFilename(),
                getLine(), getColumn());
        }

        if (createToken && resultToken == null &&
                tokenType != Token.SKIP) {
            resultToken = makeToken(tokenType);
            String token = new String(text.getBuffer(), firstTokenIndex,
                text.length() - firstTokenIndex);
            resultToken.setText(token);
        }

        _returnToken = resultToken;
    }

    /**
     * Reads either '-', returning null, or YYYY-MM-DDTHH:MM:SS with an optional fraction and a
     * zone that is 'Z' or a signed HH:MM offset. The fields are parsed as integers without range
     * checks and combined in a Calendar for the parsed zone; the fraction is matched but does not
     * reach the Date.
     */
    protected final Date mDATETIME(boolean createToken)
            throws RecognitionException, CharStreamException,
            TokenStreamException {
        Date result = null;
        Token resultToken = null;
        int firstTokenIndex = text.length();
        int tokenType = 13;

        // '-' stands in for the whole timestamp, a leading digit starts the full form, and
        // anything else fails.
        switch ( LA(1)) {
        case '-':
            mDASH(false);
            break;
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
            {
                int year, month, day, hour, minute, second;

                // Each separator must match exactly, and a one-digit field such as "3" instead of
                // "03" fails in mTWODIGITS.
                year = mYEAR(false);
                match('-');
                month = mTWODIGITS(false);
                match('-');
                day = mTWODIGITS(false);
                match('T');
                hour = mTWODIGITS(false);
                match(':');
                minute = mTWODIGITS(false);
                match(':');
                second = mTWODIGITS(false);

                // The seconds must be followed directly by the zone or by '.'; this lookahead only
                // decides whether a fraction is consumed first.
                switch (LA(1)) {
                case '+':
                case '-':
                case 'Z':
                    break;
                case '.':
                    mFRACTION(false);
                    break;
                default:
                    throw new NoViableAltForCharException(LA(1), getFilename(),
                            getLine(), getColumn());
                }

                TimeZone timeZone = mTIMEZONE(false);

                if (inputState.guessing == 0) {
                    // construct the Date object
                    Calendar calendar = Calendar.getInstance(timeZone);

                    // Note: Calendar months are 0-based, so subtract 1 from the
                    // parsed months
                    calendar.set(year, month - 1, day, hour, minute, second);
                    // Calendar.getInstance starts from the current time, so without this the
                    // current milliseconds would carry into the Date.
                    calendar.set(Calendar.MILLISECOND, 0);
                    // Calendar is lenient by default, so out-of-range fields roll over instead of
                    // throwing: month 13 of one year becomes January of the next.
                    result = calendar.getTime();
                }

                break;
            }
        default:
            throw new NoViableAltForCharException(LA(1), getFilename(),
                getLine(), getColumn());
        }

        if (createToken && resultToken == null &&
                tokenType != Token.SKIP) {
            resultToken = makeToken(tokenType);
            String token = new String(text.getBuffer(), firstTokenIndex,
                text.length() - firstTokenIndex);
            resultToken.setText(token);
        }

        _returnToken = resultToken;
        return result;
    }

    /**
     * Field that is either a lone '-' followed by a space, or a run of printable ASCII from '!' to
     * '~'. The run branch also needs the second character to be a space or printable, so a
     * one-character field like "h " works, while "-x" is read as an ordinary run.
     */
    protected final void mIDENT(boolean createToken) throws RecognitionException, CharStreamException, TokenStreamException {
         Token resultToken = null;
        int firstTokenIndex = text.length();
        int tokenType = 9;

        if ((LA(1) == '-') && (LA(2) == ' ') && (LA(1) == '-') && (LA(2) == ' ')) {
            mDASH(false);
        } else if ((LA(1) >= '!' && LA(1) <= '~') && (LA(2) >= ' ' && LA(2) <= '~')) {
            // The run stops at the first space, so a field can never contain spaces.
            mPRINTABLE_RUN(false);
        } else {
            throw new NoViableAltForCharException(LA(1), getFilename(), getLine(), getColumn());
        }

        if (createToken && resultToken == null && tokenType != Token.SKIP) {
            resultToken = makeToken(tokenType);
            String token = new String(text.getBuffer(), firstTokenIndex, text.length() - firstTokenIndex);
            resultToken.setText(token);
        }

        _returnToken = resultToken;
    }

    /**
     * Same choice as mIDENT: '-' followed by a space, or a printable run such as "app".
     */
    protected final void mAPP_NAME(boolean createToken) throws RecognitionException, CharStreamException, TokenStreamException {
        Token resultToken = null;
        int firstTokenIndex = text.length();
        int tokenType = 10;

        if ((LA(1) == '-') && (LA(2) == ' ') && (LA(1) == '-') && (LA(2) == ' ')) {
            mDASH(false);
        } else if ((LA(1) >= '!' && LA(1) <= '~') && (LA(2) >= ' ' && LA(2) <= '~')) {
            mPRINTABLE_RUN(false);
        } else {
            throw new NoViableAltForCharException(LA(1), getFilename(), getLine(), getColumn());
        }

        if (createToken && resultToken == null && tokenType != Token.SKIP) {
            resultToken = makeToken(tokenType);
            String token = new String(text.getBuffer(), firstTokenIndex, text.length() - firstTokenIndex);
            resultToken.setText(token);
        }

        _returnToken = resultToken;
    }

    /**
     * Same choice as mIDENT, for example "-" or a run such as "4711".
     */
    protected final void mPROC_ID(boolean createToken) throws RecognitionException, CharStreamException, TokenStreamException {
        Token resultToken = null;
        int firstTokenIndex = text.length();
        int tokenType = 11;

        if ((LA(1) == '-') && (LA(2) == ' ') && (LA(1) == '-') && (LA(2) == ' ')) {
            mDASH(false);
        } else if ((LA(1) >= '!' && LA(1) <= '~') && (LA(2) >= ' ' && LA(2) <= '~')) {
            mPRINTABLE_RUN(false);
        } else {
            throw new NoViableAltForCharException(LA(1), getFilename(), getLine(), getColumn());
        }

        if (createToken && resultToken == null && tokenType != Token.SKIP) {
            resultToken = makeToken(tokenType);
            String token = new String(text.getBuffer(), firstTokenIndex, text.length() - firstTokenIndex);
            resultToken.setText(token);
        }

        _returnToken = resultToken;
    }

    /**
     * Last header field, with the same choice as mIDENT; mENTRY then requires a space after it.
     */
    protected final void mMULTITOKEN(boolean createToken) throws RecognitionException, CharStreamException, TokenStreamException {
        Token resultToken = null;
        int firstTokenIndex = text.length();
        int tokenType = 12;

        if ((LA(1) == '-') && (LA(2) == ' ') && (LA(1) == '-') && (LA(2) == ' ')) {
            mDASH(false);
        } else if ((LA(1) >= '!' && LA(1) <= '~') && (LA(2) >= ' ' && LA(2) <= '~')) {
            mPRINTABLE_RUN(false);
        } else {
            throw new NoViableAltForCharException(LA(1), getFilename(), getLine(), getColumn());
        }

        if (createToken && resultToken == null && tokenType != Token.SKIP) {
            resultToken = makeToken(tokenType);
            String token = new String(text.getBuffer(), firstTokenIndex, text.length() - firstTokenIndex);
            resultToken.setText(token);
        }

        _returnToken = resultToken;
    }

    /**
     * Takes every remaining character in 0..255, line breaks included, up to end of input or the
     * first character above 255. Free text after one entry therefore also takes in any lines that
     * follow. At least one character is required.
     */
    protected final void mMISC_TEXT(boolean createToken) throws RecognitionException, CharStreamException, TokenStreamException {
        Token resultToken = null;
        int firstTokenIndex = text.length();
        int tokenType = 24;
        int count = 0;

        // EOF_CHAR lies outside 0..255, which is what ends this loop at end of input.
        while (LA(1) >= '\0' &&
                LA(1) <= '\u00ff') {
            mANY_CHAR(false);
            count++;
        }

        if (count >= 1) {
            if (createToken && resultToken == null && tokenType != Token.SKIP) {
                resultToken = makeToken(tokenType);
                String token = new String(text.getBuffer(), firstTokenIndex, text.length() - firstTokenIndex);
                resultToken.setText(token);
            }

            _returnToken = resultToken;
        } else {
            throw new NoViableAltForCharException(LA(1), getFilename(), getLine(), getColumn());
        }
    }

    /**
     * Matches the single '-' that the header fields, the timestamp and MSG accept in place of a
     * value.
     */
    protected final void mDASH(boolean createToken) throws RecognitionException, CharStreamException, TokenStreamException {
         Token resultToken = null;
        int firstTokenIndex = text.length();
        int tokenType = 36;

        match('-');

        if (createToken && resultToken == null && tokenType != Token.SKIP) {
            resultToken = makeToken(tokenType);
            String token = new String(text.getBuffer(), firstTokenIndex, text.length() - firstTokenIndex);
            resultToken.setText(token);
        }

        _returnToken = resultToken;
    }

    /**
     * Reads one or more characters from '!' to '~'. It stops at the first space, control character
     * or byte above '~' and leaves that character for the caller.
     */
    protected final void mPRINTABLE_RUN(boolean createToken) throws RecognitionException, CharStreamException, TokenStreamException {
        Token resultToken = null;
        int firstTokenIndex = text.length();
        int tokenType = 30;
        int count = 0;

        while (LA(1) >= '!' &&
                LA(1) <= '~') {
            mPRINTABLE_CHAR(false);
            count++;
        }

        if (count >= 1) {
            if (createToken && resultToken == null && tokenType != Token.SKIP) {
                resultToken = makeToken(tokenType);
                String token = new String(text.getBuffer(), firstTokenIndex, text.length() - firstTokenIndex);
                resultToken.setText(token);
            }

            _returnToken = resultToken;
        } else {
            throw new NoViableAltForCharException(LA(1), getFilename(), getLine(), getColumn());
        }
    }

    protected final void mDIGIT(boolean createToken) throws RecognitionException, CharStreamException, TokenStreamException {
        Token resultToken = null;
        int firstTokenIndex = text.length();
        int tokenType = 35;

        // Any decimal digit; '1' to '9' go through mNONZERO_DIGIT, and a non-digit raises
        // NoViableAltForCharException at the current position.
        switch (LA(1)) {
            case '0':
                match('0');
                break;
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                mNONZERO_DIGIT(false);
                break;
            default: {
                throw new NoViableAltForCharException(LA(1), getFilename(), getLine(), getColumn());
            }
        }

        if (createToken && resultToken == null && tokenType != Token.SKIP) {
            resultToken = makeToken(tokenType);
            String token = new String(text.getBuffer(), firstTokenIndex, text.length() - firstTokenIndex);
            resultToken.setText(token);
        }

        _returnToken = resultToken;
    }

    /**
     * matchRange throws when the character is outside '1'..'9', for example on '0'.
     */
    protected final void mNONZERO_DIGIT(boolean createToken) throws RecognitionException, CharStreamException, TokenStreamException {
        Token resultToken = null;
        int firstTokenIndex = text.length();
        int tokenType = 34;

        matchRange('1', '9');

        if (createToken && resultToken == null && tokenType != Token.SKIP) {
            resultToken = makeToken(tokenType);
            String token = new String(text.getBuffer(), firstTokenIndex, text.length() - firstTokenIndex);
            resultToken.setText(token);
        }

        _returnToken = resultToken;
    }

    /**
     * Exactly four digits, parsed as decimal, so "0999" gives 999. Returns 0 while guessing,
     * because the parse is skipped then.
     */
    protected final int mYEAR(boolean createToken) throws RecognitionException, CharStreamException, TokenStreamException {
        int result = 0;
        Token resultToken = null;
        int firstTokenIndex = text.length();
        int tokenType = 28;

        mDIGIT(false);
        mDIGIT(false);
        mDIGIT(false);
        mDIGIT(false);

        // The slice holds only this rule's four digits, since firstTokenIndex was taken before the
        // first one.
        if (inputState.guessing == 0) {
            result = Integer.parseInt(new String (text.getBuffer(), firstTokenIndex, text.length() - firstTokenIndex));
        }

        if (createToken && resultToken == null && tokenType != Token.SKIP) {
            resultToken = makeToken(tokenType);
            String token = new String(text.getBuffer(), firstTokenIndex, text.length() - firstTokenIndex);
            resultToken.setText(token);
        }

        _returnToken = resultToken;

        return result;
    }

    /**
     * Exactly two digits, leading zero allowed: "07" gives 7 and "59" gives 59. Returns 0 while
     * guessing; used for the date, time and zone-offset fields.
     */
    protected final int mTWODIGITS(boolean createToken) throws RecognitionException, CharStreamException, TokenStreamException {
        int result = 0;
        Token resultToken = null;
        int firstTokenIndex = text.length();
        int tokenType = 27;

        mDIGIT(false);
        mDIGIT(false);

        if (inputState.guessing == 0) {
            result = Integer.parseInt(new String(text.getBuffer(), firstTokenIndex, text.length() - firstTokenIndex));
        }

        if (createToken && resultToken == null && tokenType != Token.SKIP) {
            resultToken = makeToken(tokenType);
            String token = new String(text.getBuffer(), firstTokenIndex, text.length() - firstTokenIndex);
            resultToken.setText(token);
        }

        _returnToken = resultToken;

        return result;
    }

    protected final void mFRACTION(boolean createToken) throws RecognitionException, CharStreamException, TokenStreamException {
        Token resultToken = null;
        int firstTokenIndex = text.length();
        int tokenType = 14;

        // a dot followed by one to six digits
        match('.');
        mDIGIT(false);

        // After each digit, '+', '-' or 'Z' ends the fraction and another digit continues it.
        // After the sixth digit no check is made here, so a seventh digit is rejected by
        // mTIMEZONE.
        switch ( LA(1)) {
        case '+':
        case '-':
        case 'Z':
            break;
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
            mDIGIT(false);

            switch (LA(1)) {
            case '+':
            case '-':
            case 'Z':
                break;
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                mDIGIT(false);

                switch (LA(1)) {
                case '+':
                case '-':
                case 'Z':
                    break;
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    mDIGIT(false);

                    switch (LA(1)) {
                    case '+':
                    case '-':
                    case 'Z':
                        break;
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        mDIGIT(false);

                        switch(LA(1)) {
                        case '+':
                        case '-':
                        case 'Z':
                            break;
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            mDIGIT(false);
                            break;
                        default:
                            throw new NoViableAltForCharException(LA(1),
                                getFilename(), getLine(), getColumn());
                        }

                        break;
                    default:
                        throw new NoViableAltForCharException(LA(1),
                            getFilename(), getLine(), getColumn());
                    }

                    break;
                default:
                    throw new NoViableAltForCharException(LA(1), getFilename(),
                        getLine(), getColumn());
                }

                break;
            default:
                throw new NoViableAltForCharException(LA(1), getFilename(),
                    getLine(), getColumn());
            }

            break;
        default:
            throw new NoViableAltForCharException(LA(1), getFilename(),
                getLine(), getColumn());
        }

        if (createToken && resultToken == null &&
                tokenType != Token.SKIP) {
            resultToken = makeToken(tokenType);
            String token = new String(text.getBuffer(), firstTokenIndex,
                text.length() - firstTokenIndex);
            resultToken.setText(token);
        }

        _returnToken = resultToken;
    }

    /**
     * Zone: 'Z' gives GMT. A sign with HH:MM gives the custom ID "GMT" plus the matched text, so
     * "-05:00" becomes "GMT-05:00". The offset reaches TimeZone through that text slice, not
     * through the values mTWODIGITS returns.
     */
    protected final TimeZone mTIMEZONE(boolean createToken) throws RecognitionException, CharStreamException, TokenStreamException {
        TimeZone result = null;
        Token resultToken = null;
        int firstTokenIndex = text.length();
        int tokenType = 15;

        switch (LA(1)) {
        case '+':
        case '-':
            switch (LA(1)) {
            case '+':
                match('+');
                break;
            case '-':
                match('-');
                break;
            default:
                throw new NoViableAltForCharException(LA(1), getFilename(), getLine(), getColumn());
            }

            // Both parts must be two digits with a colon between them, so "+0530" or "+5:30" fail.
            mTWODIGITS(false);
            match(':');
            mTWODIGITS(false);

            if (inputState.guessing == 0) {
                String timezone = "GMT" + new String(text.getBuffer(), firstTokenIndex, text.length() - firstTokenIndex);
                // TimeZone.getTimeZone falls back to GMT for an ID it cannot parse, so an
                // out-of-range offset yields GMT instead of an error.
                result = TimeZone.getTimeZone(timezone);
            }

            break;
        // 'Z' stands for a zero offset, so it maps straight to GMT.
        case 'Z':
            match('Z');

            if (inputState.guessing == 0) {
                result = TimeZone.getTimeZone("GMT");
            }

            break;
        default:
            throw new NoViableAltForCharException(LA(1), getFilename(), getLine(), getColumn());
        }

        if (createToken && resultToken == null &&
                tokenType != Token.SKIP) {
            resultToken = makeToken(tokenType);
            String token = new String(text.getBuffer(), firstTokenIndex,
                text.length() - firstTokenIndex);
            resultToken.setText(token);
        }

        _returnToken = resultToken;
        return result;
    }

    /**
     * Tag name: one or more name characters, ended by the space before a pair or by ']'.
     */
    protected final void mTAGNAME(boolean createToken) throws RecognitionException, CharStreamException, TokenStreamException {
         Token resultToken = null;
        int firstTokenIndex = text.length();
        int tokenType = 18;

        mNAME_CHARS(false);

        if (createToken && resultToken == null && tokenType != Token.SKIP) {
            resultToken = makeToken(tokenType);
            String token = new String(text.getBuffer(), firstTokenIndex, text.length() - firstTokenIndex);
            resultToken.setText(token);
        }

        _returnToken = resultToken;
    }

    /**
     * Parameter name: one or more name characters, ended by the '=' that mSDC_MSG matches next.
     */
    protected final void mPARAM_NAME(boolean createToken) throws RecognitionException, CharStreamException, TokenStreamException {
        Token resultToken = null;
        int firstTokenIndex = text.length();
        int tokenType = 19;

        mNAME_CHARS(false);

        if (createToken && resultToken == null && tokenType != Token.SKIP) {
            resultToken = makeToken(tokenType);
            String token = new String(text.getBuffer(), firstTokenIndex, text.length() - firstTokenIndex);
            resultToken.setText(token);
        }

        _returnToken = resultToken;
    }

    /**
     * Value between the quotes: any mix of characters from quotedCharSet and backslash escapes,
     * possibly none.
     */
    protected final void mPARAM_VALUE(boolean createToken) throws RecognitionException, CharStreamException, TokenStreamException {
        Token resultToken = null;
        int firstTokenIndex = text.length();
        int tokenType = 20;

        while (true) {
            // The backslash test comes first because '\\' is not in quotedCharSet; without it an
            // escape would end the value.
            if (LA(1) == '\\') {
                mESCAPED_CHAR(false);
                continue;
            }
            // Stops at '"', at ']' or at any character outside the set, including EOF_CHAR. A bare
            // ']' inside a value ends the value, and the match('"') in mSDC_MSG then fails.
            if (!quotedCharSet.member(LA(1))) {
                break;
            }
            match(quotedCharSet);
        }

        if (createToken && resultToken == null && tokenType != Token.SKIP) {
            resultToken = makeToken(tokenType);
            String token = new String(text.getBuffer(), firstTokenIndex, text.length() - firstTokenIndex);
            resultToken.setText(token);
        }

        _returnToken = resultToken;
    }

    /**
     * Only '"', '\\' and ']' may follow the backslash, so input \] leaves just ] in the text,
     * while a backslash followed by 'n' fails.
     */
    protected final void mESCAPED_CHAR(boolean createToken) throws RecognitionException, CharStreamException, TokenStreamException {
        Token resultToken = null;
        int firstTokenIndex = text.length();
        int tokenType = 21;

        // the backslash itself is dropped from the text
        int _saveIndex = text.length();
        match('\\');
        text.setLength(_saveIndex);

        switch (LA(1)) {
            case '"':
                match('"');
                break;
            case '\\':
                match('\\');
                break;
            case ']':
                match(']');
                break;
            default:
                throw new NoViableAltForCharException(LA(1), getFilename(), getLine(), getColumn());
        }

        if (createToken && resultToken == null && tokenType != Token.SKIP) {
            resultToken = makeToken(tokenType);
            String token = new String(text.getBuffer(), firstTokenIndex, text.length() - firstTokenIndex);
            resultToken.setText(token);
        }

        _returnToken = resultToken;
    }

    /**
     * Consumes characters while they are in nameCharSet, at least one; the set, not mSYMBOL_CHAR,
     * decides where a name ends.
     */
    protected final void mNAME_CHARS(boolean createToken) throws RecognitionException, CharStreamException, TokenStreamException {
        Token resultToken = null;
        int firstTokenIndex = text.length();
        int tokenType = 22;
        int matchCount = 0;

        while (nameCharSet.member(LA(1))) {
            mSYMBOL_CHAR(false);
            matchCount++;
        }

        if (matchCount >= 1) {
            if (createToken && resultToken == null && tokenType != Token.SKIP) {
                resultToken = makeToken(tokenType);
                String token = new String(text.getBuffer(), firstTokenIndex, text.length() - firstTokenIndex);
                resultToken.setText(token);
            }

            _returnToken = resultToken;
        } else {
            throw new NoViableAltForCharException(LA(1), getFilename(), getLine(), getColumn());
        }
    }

    /**
     * Matches one printable character other than '"', '=' and ']', choosing match or matchRange by
     * range; mNAME_CHARS calls it only for members of nameCharSet.
     */
    protected final void mSYMBOL_CHAR(boolean createToken) throws RecognitionException, CharStreamException, TokenStreamException {
        Token resultToken = null;
        int firstTokenIndex = text.length();
        int tokenType = 37;

        switch (LA(1)) {
            case '!': {
                match('!');
                break;
            }
            case '#':
            case '$':
            case '%':
            case '&':
            case '\'':
            case '(':
            case ')':
            case '*':
            case '+':
            case ',':
            case '-':
            case '.':
            case '/': {
                matchRange('#', '/');
                break;
            }
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9': {
                mDIGIT(false);
                break;
            }
            case ':': {
                match(':');
                break;
            }
            case ';': {
                match(';');
                break;
            }
            case '<': {
                match('<');
                break;
            }
            case '>': {
                match('>');
                break;
            }
            case '?': {
                match('?');
                break;
            }
            case '@': {
                match('@');
                break;
            }
            case 'A':
            case 'B':
            case 'C':
            case 'D':
            case 'E':
            case 'F':
            case 'G':
            case 'H':
            case 'I':
            case 'J':
            case 'K':
            case 'L':
            case 'M':
            case 'N':
            case 'O':
            case 'P':
            case 'Q':
            case 'R':
            case 'S':
            case 'T':
            case 'U':
            case 'V':
            case 'W':
            case 'X':
            case 'Y':
            case 'Z': {
                matchRange('A', 'Z');
                break;
            }
            case '[': {
                match('[');
                break;
            }
            case '\\': {
                match('\\');
                break;
            }
            case '^': {
                match('^');
                break;
            }
            case '_': {
                match('_');
                break;
            }
            case '`': {
                match('`');
                break;
            }
            case 'a':
            case 'b':
            case 'c':
            case 'd':
            case 'e':
            case 'f':
            case 'g':
            case 'h':
            case 'i':
            case 'j':
            case 'k':
            case 'l':
            case 'm':
            case 'n':
            case 'o':
            case 'p':
            case 'q':
            case 'r':
            case 's':
            case 't':
            case 'u':
            case 'v':
            case 'w':
            case 'x':
            case 'y':
            case 'z': {
                matchRange('a', 'z');
                break;
            }
            case '{': {
                match('{');
                break;
            }
            case '|': {
                match('|');
                break;
            }
            case '}': {
                match('}');
                break;
            }
            case '~': {
                match('~');
                break;
            }
            default: {
                throw new NoViableAltForCharException(LA(1), getFilename(),
                    getLine(), getColumn());
            }
        }

        if (createToken && resultToken == null && tokenType != Token.SKIP) {
            resultToken = makeToken(tokenType);
            String token = new String(text.getBuffer(), firstTokenIndex,
                text.length() - firstTokenIndex);
            resultToken.setText(token);
        }

        _returnToken = resultToken;
    }

    /**
     * The three bytes of a UTF-8 byte order mark as they appear when each byte is read as one
     * char; all three must match in order.
     */
    protected final void mBOM(boolean createToken) throws RecognitionException, CharStreamException, TokenStreamException {
        Token resultToken = null;
        int firstTokenIndex = text.length();
        int tokenType = 26;

        match('\u00ef');
        match('\u00bb');
        match('\u00bf');

        if (createToken && resultToken == null && tokenType != Token.SKIP) {
            resultToken = makeToken(tokenType);
            String token = new String(text.getBuffer(), firstTokenIndex, text.length() - firstTokenIndex);
            resultToken.setText(token);
        }

        _returnToken = resultToken;
    }

    /**
     * Consumes the mark, cuts its three characters from the text, then takes the rest as free
     * text.
     */
    protected final void mBOM_THEN_TEXT(boolean createToken) throws RecognitionException, CharStreamException, TokenStreamException {
        Token resultToken = null;
        int firstTokenIndex = text.length();
        int tokenType = 25;

        int _saveIndex = text.length();
        mBOM(false);
        // Truncating to the saved length is what keeps the mark out of the ENTRY token's text.
        text.setLength(_saveIndex);
        // At least one character must follow the mark, so a mark at end of input fails here.
        mREMAINING_TEXT(false);
        if (createToken && resultToken == null && tokenType != Token.SKIP) {
            resultToken = makeToken(tokenType);
            String token = new String(text.getBuffer(), firstTokenIndex, text.length() - firstTokenIndex);
            resultToken.setText(token);
        }

        _returnToken = resultToken;
    }

    /**
     * One character in 0..255, as used by both free-text loops.
     */
    protected final void mANY_CHAR(boolean createToken) throws RecognitionException, CharStreamException, TokenStreamException {
        Token resultToken = null;
        int firstTokenIndex = text.length();
        int tokenType = 31;

        matchRange('\0', '\u00ff');

        if (createToken && resultToken == null && tokenType != Token.SKIP) {
            resultToken = makeToken(tokenType);
            String token = new String(text.getBuffer(), firstTokenIndex, text.length() - firstTokenIndex);
            resultToken.setText(token);
        }

        _returnToken = resultToken;
    }

    /**
     * Same loop as mMISC_TEXT, reached only after a byte order mark.
     */
    protected final void mREMAINING_TEXT(boolean createToken) throws RecognitionException, CharStreamException, TokenStreamException {
        Token resultToken = null;
        int firstTokenIndex = text.length();
        int tokenType = 29;
        int matchCount = 0;

        while (LA(1) >= '\0' &&
                LA(1) <= '\u00ff') {
            mANY_CHAR(false);
            matchCount++;
        }

        if (matchCount >= 1) {
            if (createToken && resultToken == null &&
                    tokenType != Token.SKIP) {
                resultToken = makeToken(tokenType);
                String token = new String(text.getBuffer(), firstTokenIndex,
                    text.length() - firstTokenIndex);
                resultToken.setText(token);
            }

            _returnToken = resultToken;
        } else {
            throw new NoViableAltForCharException(LA(1), getFilename(),
                getLine(), getColumn());
        }
    }

    /**
     * One printable ASCII character, '!' through '~', so a space never matches.
     */
    protected final void mPRINTABLE_CHAR(boolean createToken) throws RecognitionException, CharStreamException, TokenStreamException {
        Token resultToken = null;
        int firstTokenIndex = text.length();
        int ttype = 33;

        matchRange('!',
                   '~');

        if (createToken && resultToken == null &&
                ttype != Token.SKIP) {
            resultToken = makeToken(ttype);
            String token = new String(text.getBuffer(), firstTokenIndex,
                text.length() - firstTokenIndex);
            resultToken.setText(token);
        }

        _returnToken = resultToken;
    }

    // any character up to '\u00ff' except '"', '\\' and ']'
    private static final long[] buildQuotedCharSet() {
        // Each long covers 64 character codes in order, bit k of word w standing for code 64*w+k;
        // entries left at zero add no members.
        long[] codedWord = new long[8];
        codedWord[0] = 0xfffffffbffffffffL;
        codedWord[1] = 0xffffffffcfffffffL;

        // Words 2 and 3 set every bit, so all codes from 128 to 255 are members.
        for (int i = 2; i <= 3; i++) {
            codedWord[i] = 0xffffffffffffffffL;
        }

        return codedWord;
    }

    // printable ASCII except ' ', '"', '=' and ']'
    private static final long[] buildNameCharSet() {
        // Only words 0 and 1 hold bits, so no code above 127 is a member.
        long[] codedWord = new long[5];
        codedWord[0] = 0xdffffffa00000000L;
        codedWord[1] = 0x7fffffffdfffffffL;
        return codedWord;
    }
}
