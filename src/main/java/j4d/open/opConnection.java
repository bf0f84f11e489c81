/*
 * Keeps one plain or TLS socket to a server and carries several logical processes over it. A
 * constructor opens the socket and checks the server's opening handshake. After that, startProcess
 * logs a process in, Do runs requests for it and stopProcess ends it. The run loop, on its own
 * thread, reads every incoming frame and passes it to mProcessArray.NotifyListen by local id.
 * startProcess and Do write frames on the caller's thread and then poll process.mIO, which they
 * expect that dispatch to fill. run is also the only code that sets TimeOutOccured, the flag that
 * ends those polls. Request and reply bodies are XORed with a per-process key learned at login,
 * and header byte order follows mSwap.
 */
package j4d.open;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class opConnection extends Thread
    implements opConstants
{

    /**
     * Opens a plain socket whose reads time out after 25 seconds, then checks the handshake. A
     * signature of 266 gives OLD_SERVER_ERR, and any other value but 72 is refused. The version
     * int must be 2, and up to 64 bytes then go into mDatabase. Each failure closes the streams
     * and socket before throwing.
     */
    opConnection(opDriverManager manager, String addr, int port)
        throws opException
    {
        mToKill = false;
        mSwap = false;
        TimeOutOccured = false;
        mDatabase = new byte[64];
        mDriverManager = manager;
        mProcessArray = new opProcessArray(0);
        try
        {
            mSocket = new Socket(addr, port);
            mSocket.setSoTimeout(25000);
            mInput = new DataInputStream(mSocket.getInputStream());
            mOutput = new DataOutputStream(mSocket.getOutputStream());
        }
        catch(IOException ioex)
        {
            throw new opException(UNABLE_TO_OPEN_SOCKET_ERR);
        }
        try
        {
            int signature = mInput.readInt();
            if(signature == 266)
            {
                mOutput.close();
                mInput.close();
                mSocket.close();
                throw new opException(OLD_SERVER_ERR);
            }
            if(signature != 72)
            {
                mOutput.close();
                mInput.close();
                mSocket.close();
                throw new opException(CONNECTION_LL1_ERR);
            }
            int version = mInput.readInt();
            if(version != 2)
            {
                mOutput.close();
                mInput.close();
                mSocket.close();
                throw new opException(CONNECTION_LL2_ERR);
            }
            mInput.read(mDatabase, 0, 64);
        }
        catch(IOException ex)
        {
            try
            {
                mOutput.close();
                mInput.close();
                mSocket.close();
            }
            catch(IOException exex)
            {
                throw new opException(CONNECTION_LL3_ERR);
            }
            throw new opException(CONNECTION_LL4_ERR);
        }
    }

    /**
     * Performs the same handshake over the socket from sslConnect; the TLS handshake runs on the
     * first read, so a certificate or host-name failure surfaces as an I/O error and ends in
     * CONNECTION_LL4_ERR.
     */
    opConnection(opDriverManager manager, String addr, int port,
                 Hashtable props)
        throws opException, NoSuchAlgorithmException, KeyManagementException,
               IOException
    {
        mToKill = false;
        mSwap = false;
        TimeOutOccured = false;
        mDatabase = new byte[64];
        mDriverManager = manager;
        mProcessArray = new opProcessArray(0);
        try
        {
            mSocket = sslConnect(addr, port, props);
            mInput = new DataInputStream(mSocket.getInputStream());
            mOutput = new DataOutputStream(mSocket.getOutputStream());
        }
        catch(IOException ioex)
        {
            throw new opException(UNABLE_TO_OPEN_SOCKET_ERR);
        }
        try
        {
            int signature = mInput.readInt();
            if(signature == 266)
            {
                mOutput.close();
                mInput.close();
                mSocket.close();
                throw new opException(OLD_SERVER_ERR);
            }
            if(signature != 72)
            {
                mOutput.close();
                mInput.close();
                mSocket.close();
                throw new opException(CONNECTION_LL1_ERR);
            }
            int version = mInput.readInt();
            if(version != 2)
            {
                mOutput.close();
                mInput.close();
                mSocket.close();
                throw new opException(CONNECTION_LL2_ERR);
            }
            mInput.read(mDatabase, 0, 64);
        }
        catch(IOException ex)
        {
            try
            {
                mOutput.close();
                mInput.close();
                mSocket.close();
            }
            catch(IOException exex)
            {
                throw new opException(CONNECTION_LL3_ERR);
            }
            throw new opException(CONNECTION_LL4_ERR);
        }
    }

    private Socket sslConnect(String addr, int port, Hashtable props)
        throws NoSuchAlgorithmException, KeyManagementException, IOException
    {
            // Null key managers, trust managers and random source make init use the platform
            // defaults, so the server certificate is checked against the default trust store.
            SSLContext sslcontext = SSLContext.getInstance("SSL");
            sslcontext.init(null, null, null);
            SSLSocketFactory sslsocketfactory = sslcontext.getSocketFactory();
            SSLSocket s = (SSLSocket)sslsocketfactory.createSocket(addr, port);
            String supported[] = s.getSupportedCipherSuites();
            List ciphers = new ArrayList();
            // Keeps only suites without "_anon_" in their name, which drops those that skip server
            // authentication, e.g. TLS_DH_anon_WITH_AES_128_CBC_SHA.
            for(int i = 0; i < supported.length; i++)
            {
                if(supported[i].indexOf("_anon_") < 0)
                    ciphers.add(supported[i]);
            }
            s.setEnabledCipherSuites((String[])ciphers.toArray(new String[ciphers.size()]));
            SSLParameters params = s.getSSLParameters();
            // With the HTTPS algorithm, the handshake also requires the certificate to match the
            // host name given in addr.
            params.setEndpointIdentificationAlgorithm("HTTPS");
            s.setSSLParameters(params);
            return s;
    }

    public void CloseConnection()
        throws opException
    {
        try
        {
            // mToKill ends run's loop; a read blocked in run fails once the socket closes, which
            // also sets TimeOutOccured.
            mToKill = true;
            mOutput.close();
            mInput.close();
            mSocket.close();
        }
        catch(IOException e)
        {
            throw new opException(DISCONNECTION_ERR);
        }
    }

    public opProcess startProcess(String stationName, String userName, String Password, String processName)
        throws opException
    {
        // The process is registered before any byte is sent so that run can route the first answer
        // to it; the error paths below remove it again.
        opProcess process = mProcessArray.Add(this);
        process.mState = in_work;
        try
        {
            // Opening frame: type byte 1, a zero byte, the process id and a body length of 0, then
            // the bytes 1, 2, 3, 4 that end every header this class sends.
            mOutput.writeByte(1);
            mOutput.writeByte(0);
            mOutput.writeShort(process.mProcessID);
            mOutput.writeInt(0);
            mOutput.write(1);
            mOutput.write(2);
            mOutput.write(3);
            mOutput.write(4);
            mOutput.flush();
        }
        catch(IOException ex)
        {
            mProcessArray.Remove(process);
            throw new opException(START_PROCESS_ERR);
        }
        do
        {
            if(process.mIO.available() >= 2)
            {
                short answer = process.mIO.readShort();
                if(answer == -12 || answer == -2817)
                {
                    mProcessArray.Remove(process);
                    throw new opException(21L);
                }
                // a non-zero answer means the server uses the other byte order
                if(answer != 0)
                {
                    mSwap = true;
                    process.mIO.mSwapRead = true;
                }
                process.mIO.reset();
                // Login runs twice under req_login. The first uses a fixed user name, and its
                // reply carries the XOR key, the compiled flag and the character set id. The
                // second uses the caller's credentials and is XORed with the key just read.
                opDataIOStream loginIOStream = process.Preparelogin(stationName, "aci650", Password, processName);
                try
                {
                    opDataIOStream answerIOStream = Do(process, req_login, loginIOStream);
                    // Skips a short and two ints, then builds the key most significant byte first:
                    // bytes 1, 2, 3, 4 give 0x01020304 (16909060).
                    answerIOStream.readShort();
                    answerIOStream.readInt();
                    answerIOStream.readInt();
                    process.mKey = (answerIOStream.read() << 24) + (answerIOStream.read() << 16) +
                                      (answerIOStream.read() << 8) + (answerIOStream.read() << 0);
                    int code = answerIOStream.read();
                    if(code == 1)
                        mCompiled = true;
                    else
                        mCompiled = false;
                    CharSetId = answerIOStream.read();
                    // The reply to the second login is not read; returning from Do without an
                    // opException counts as success.
                    Do(process, req_login, process.Preparelogin(stationName, userName, Password, processName));
                }
                catch(opException e)
                {
                    mProcessArray.Remove(process);
                    throw new opException(PREPARE_LOGIN_ERR);
                }
                process.mState = in_sleep;
                process.mProcessName = processName;
                process.mStationName = stationName;
                process.mUserName = userName;
                return process;
            }
            Thread.yield();
        } while(!TimeOutOccured);
        mProcessArray.Remove(process);
        throw new opException(TIME_OUT_EXPIRED);
    }

    public void stopProcess(opProcess process)
        throws opException
    {
        if(process.mState != in_sleep)
        {
            throw new opException(SLEEPING_PROCESS_ERR);
        }
        process.mState = in_work;
        try
        {
            // Stop frame: type byte 2 with the process id and an empty body; no reply is awaited,
            // and the process stays in mProcessArray.
            mOutput.write(2);
            mOutput.write(0);
            mOutput.writeShort(process.mProcessID);
            mOutput.writeInt(0);
            mOutput.write(1);
            mOutput.write(2);
            mOutput.write(3);
            mOutput.write(4);
            mOutput.flush();
        }
        catch(IOException e)
        {
            process.mState = in_sleep;
            throw new opException(STOP_PROCESS_ERR);
        }
    }

    /**
     * Sends a type-3 header frame whose 6-byte body holds the command short and the payload size
     * int. If the payload is not empty, a second type-3 frame follows with the XORed payload. The
     * reply body is XORed back and returned in a new stream built with mSwap. A reply with no body
     * yields an empty stream.
     */
    opDataIOStream Do(opProcess process, short Command, opDataIOStream iostream)
        throws opException
    {
        opDataIOStream diostream = new opDataIOStream(mSwap, false, 0);
        try
        {
            mOutput.write(3);
            mOutput.write(0);
            mOutput.writeShort(process.mProcessID);
            mOutput.writeInt(6);
            mOutput.write(1);
            mOutput.write(2);
            mOutput.write(3);
            mOutput.write(4);
            // Swapped order sends low bytes first: command 44 with a 10-byte payload goes out as
            // 00 2C 00 00 00 0A normally and as 2C 00 0A 00 00 00 swapped.
            if(mSwap)
            {
                mOutput.write(Command >>> 0 & 0xff);
                mOutput.write(Command >>> 8 & 0xff);
                mOutput.write(iostream.mSize >>> 0 & 0xff);
                mOutput.write(iostream.mSize >>> 8 & 0xff);
                mOutput.write(iostream.mSize >>> 16 & 0xff);
                mOutput.write(iostream.mSize >>> 24 & 0xff);
            } else
            {
                mOutput.write(Command >>> 8 & 0xff);
                mOutput.write(Command >>> 0 & 0xff);
                mOutput.write(iostream.mSize >>> 24 & 0xff);
                mOutput.write(iostream.mSize >>> 16 & 0xff);
                mOutput.write(iostream.mSize >>> 8 & 0xff);
                mOutput.write(iostream.mSize >>> 0 & 0xff);
            }
            mOutput.flush();
            if(iostream.mSize > 0)
            {
                mOutput.write(3);
                mOutput.write(0);
                mOutput.writeShort(process.mProcessID);
                mOutput.writeInt(iostream.mSize);
                mOutput.write(1);
                mOutput.write(2);
                mOutput.write(3);
                mOutput.write(4);
                process.XOr(process.mKey, iostream.mBuf, iostream.mBuf, iostream.mSize);
                mOutput.write(iostream.mBuf, 0, iostream.mSize);
                mOutput.flush();
            }
            do
            {
                // A reply header is a short code plus an int body size; the body is taken only
                // once all of it is in mIO, polling every 25 ms.
                if(process.mIO.available() >= packetHeadSize)
                {
                    short answerCode = process.mIO.readShort();
                    int answerSize = process.mIO.readInt();
                    // A reply is accepted when code and size are both non-negative, or when the
                    // code is -4444. Any other header puts the process back in in_sleep, skips its
                    // body and throws the code as the error.
                    if(answerSize >= 0 && answerCode >= 0 || answerCode == -4444)
                    {
                        if(answerSize > 0)
                        {
                            do
                            {
                                if(process.mIO.available() >= answerSize)
                                {
                                    byte tmp[] = new byte[answerSize];
                                    process.mIO.read(tmp, 0, answerSize);
                                    process.XOr(process.mKey, tmp, tmp, answerSize);
                                    diostream.write(tmp, 0, answerSize);
                                    return diostream;
                                }
                                try
                                {
                                    Thread.sleep(25L);
                                }
                                catch(InterruptedException ex) { }
                            } while(!TimeOutOccured);
                            throw new opException(TIME_OUT_EXPIRED);
                        }
                        return diostream;
                    }
                    process.mState = in_sleep;
                    if(answerSize > 0)
                        process.mIO.skip(answerSize);
                    throw new opException(answerCode);
                }
                try
                {
                    Thread.sleep(10L);
                }
                catch(InterruptedException ex) { }
            } while(!TimeOutOccured);
            throw new opException(TIME_OUT_EXPIRED);
        }
        catch(IOException ex)
        {
            throw new opException(TIME_OUT_EXPIRED);
        }
    }

    /**
     * While at least one process is registered, reads one frame: a selector short, a local id
     * short, a body size int and a discarded int. It then reads the body in chunks of at most 2048
     * bytes and dispatches it. With no process registered, it only sleeps.
     */
    public void run()
    {
        while(!mToKill)
        {
            try
            {
                if(mProcessArray.mSize > 0)
                {
                    short selector = mInput.readShort();
                    short localId = mInput.readShort();
                    int AnswerSize = mInput.readInt();
                    byte Answer[] = new byte[AnswerSize];
                    int k = 0;
                    mInput.readInt();
                    while(k < AnswerSize)
                    {
                        int n = mInput.read(Answer, k, Math.min(2048, AnswerSize - k));
                        if(n < 0)
                            throw new EOFException();
                        k += n;
                        Thread.yield();
                    }

                    mProcessArray.NotifyListen(localId, selector, Answer, AnswerSize);
                }
            }
            catch(IOException ioex)
            {
                // Any read failure ends the reader for good and sets TimeOutOccured. This includes
                // the plain socket's 25-second timeout and the close in CloseConnection. Once set,
                // the flag stops the polls in startProcess and Do.
                TimeOutOccured = true;
                break;
            }
            try
            {
                Thread.sleep(ThreadSleepTime);
            }
            catch(InterruptedException e) { }
        }
    }

    private int ThreadSleepTime = 25;
    private double ThreadSleepTimeScale = 0.5D;
    private final int SLEEP_MIN = 200;
    private final int SLEEP_MAX = 1000;

    public double getSleepValue()
    {
        return ThreadSleepTimeScale;
    }

    /**
     * Clamps the scale to 0..1 and maps it linearly onto SLEEP_MIN..SLEEP_MAX: 0.5 gives 200 + 800
     * * 0.5 = 600 ms, and 2.0 clamps to 1.0, giving 1000 ms. Before any call, run sleeps 25 ms
     * while getSleepValue reports 0.5.
     */
    public void setSleepValue(double sleepScale)
    {
        if(sleepScale > 1.0D)
            sleepScale = 1.0D;
        if(sleepScale < 0.0D)
            sleepScale = 0.0D;
        ThreadSleepTimeScale = sleepScale;
        ThreadSleepTime = SLEEP_MIN + (int)((SLEEP_MAX - SLEEP_MIN) * sleepScale);
    }

    opDriverManager mDriverManager;
    Socket mSocket;
    DataInputStream mInput;
    DataOutputStream mOutput;
    opProcessArray mProcessArray;
    short mSISA;
    /**
     * Set in startProcess when the first answer is non-zero; Do then writes header fields low byte
     * first and builds reply streams with swapping.
     */
    boolean mSwap;
    boolean mCompiled;
    /**
     * Volatile because run sets it on its own thread while startProcess and Do poll it on the
     * caller's thread; after construction, nothing clears it.
     */
    volatile boolean TimeOutOccured;
    byte mDatabase[];
    boolean mToKill;
    int CharSetId = 0;
    static final short in_work = 1;
    static final short in_sleep = 0;
    static final short packetHeadSize = 6;
    static final short req_login = 44;

    public int getCharSetId()
    {
        return CharSetId;
    }

    /**
     * True once CloseConnection has run; an I/O failure that ends run does not set it.
     */
    public boolean IsClosed()
    {
        return mToKill;
    }
}
