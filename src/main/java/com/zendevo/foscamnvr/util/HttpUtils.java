/*
 * Network helpers for plain HTTP GETs and for turning an FAQ XML page into FAQModel objects. The
 * fetch methods never throw for I/O problems: they print the stack trace and return null, or false
 * in isOnLine, so callers test the result instead of catching. Two parsers read the same layout of
 * li items holding a title and a content. They differ in how they treat img elements inside
 * content, and each returns whatever it finished before an error.
 */
package com.zendevo.foscamnvr.util;

import android.content.Context;
import android.util.Xml;

import com.zendevo.foscamnvr.model.FAQModel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

public class HttpUtils
{

    /**
     * Returns the whole body as bytes only for a 200 response with an entity. Any other status, a
     * URL without a host, or an I/O failure gives null. A new DefaultHttpClient is made on each
     * call.
     */
    public static byte[] httpRequestByteArray(String url)
    {
        byte[] bFaqByte = null;
        try
        {
            HttpGet request = new HttpGet(url);
            // A URL with no host part, such as a relative one, is skipped without making any
            // request.
            String ping = request.getURI().getHost();
            if (ping != null)
            {
                HttpClient client = new DefaultHttpClient();
                HttpResponse response = client.execute(request);
                if (response.getStatusLine().getStatusCode() == 200)
                {
                    HttpEntity entity = response.getEntity();
                    if (entity != null)
                    {// 200表示请求正常
                        bFaqByte = EntityUtils.toByteArray(entity);// 这是内容
                    }
                }
            }
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
            bFaqByte = null;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            bFaqByte = null;
        }
        return bFaqByte;
    }

    /**
     * Same flow as httpRequestByteArray, but the body is decoded to a String. EntityUtils.toString
     * uses the charset from the response headers and falls back to ISO-8859-1 when none is given.
     */
    public static String httpRequestByteArrayFaq(Context context, String url)
    {
        String faqText = null;
        try
        {
            HttpGet request = new HttpGet(url);
            String ping = request.getURI().getHost();
            if (ping != null)
            {
                HttpClient client = getSecureHttpClient(context);
                HttpResponse response = client.execute(request);
                if (response.getStatusLine().getStatusCode() == 200)
                {
                    HttpEntity entity = response.getEntity();
                    if (entity != null)
                    {// 200表示请求正常
                        faqText = EntityUtils.toString(entity);// 这是内容
                    }
                }
            }
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
            faqText = null;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            faqText = null;
        }
        return faqText;
    }

    /**
     * Returns the open response stream, or null on a bad URL or I/O failure; the caller must close
     * it. Only a 4000 ms read timeout is set. HttpURLConnection throws for error statuses such as
     * 404, so those also give null.
     */
    public static InputStream httpRequestStream(String path)
    {
        InputStream is = null;
        HttpURLConnection conn;
        try
        {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(4000);
            is = conn.getInputStream();
        }
        catch (MalformedURLException e)
        {

            e.printStackTrace();
        }
        catch (IOException e)
        {

            e.printStackTrace();
        }
        return is;
    }

    /**
     * 检测网络是否已连接
     * 
     * @return
     */
    public static boolean isOnLine(String urlStr)
    {
        URL url = null;
        HttpURLConnection conn = null;
        // Starts true and only an exception clears it, so any response HttpURLConnection accepts
        // counts as online. Statuses of 400 and above throw from getInputStream and give false.
        boolean flag = true;
        try
        {
            url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(4000);
            // The body is never read; opening and closing the stream is enough to show the server
            // answered.
            conn.getInputStream().close();
            conn.disconnect();

        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
            flag = false;
        }
        catch (ProtocolException e)
        {
            e.printStackTrace();
            flag = false;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            flag = false;
        }

        return flag;
    }

    public static HttpClient getSSLHttpClient()
    {

        return new DefaultHttpClient();
    }

    /**
     * Delegates to getSSLHttpClient, which builds a DefaultHttpClient with its default settings.
     */
    public static HttpClient getSecureHttpClient(Context context)
    {
        return HttpUtils.getSSLHttpClient();
    }

    /**
     * Walks the XML with a pull parser. An li start tag begins a new FAQModel, title and content
     * tags fill it, and the matching li end tag adds it to the list. A title or content seen
     * before the first li leaves faqModel null. That throws, ends parsing, and the items completed
     * so far are returned.
     */
    public static List<FAQModel> analysisFAQResponse(String faqText)
    {
        List<FAQModel> FaqList = new ArrayList<FAQModel>();
        FAQModel faqModel = null;
        try
        {
            XmlPullParser parse = Xml.newPullParser();
            parse.setInput(new StringReader(faqText));
            int event = parse.getEventType();

            while (event != XmlPullParser.END_DOCUMENT)
            {
                switch (event)
                {
                    case XmlPullParser.START_TAG:
                        String localName = parse.getName();
                        if ("li".equals(localName))
                        {
                            faqModel = new FAQModel();
                        }
                        else if ("title".equals(localName))
                        {
                            String title = parse.nextText();
                            // Re-reads the characters as ISO-8859-1 bytes and decodes them as
                            // UTF-8. This restores UTF-8 text that was earlier decoded one byte
                            // per character.
                            title = new String(title.getBytes("ISO-8859-1"), "utf-8");
                            faqModel.setTitle(title);
                        }
                        else if ("content".equals(localName))
                        {
                            String content = parse.nextText();
                            content = new String(content.getBytes("ISO-8859-1"), "utf-8");
                            faqModel.setContent(content);

                            // nextText leaves the parser on the content end tag, so this normally
                            // doesn't fire. The next() at the bottom of the loop then moves past
                            // that tag.
                            if (parse.getEventType() != XmlPullParser.END_TAG)
                            {
                                parse.nextTag();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String tempName = parse.getName();
                        if ("li".equals(tempName))
                        {
                            FaqList.add(faqModel);
                        }
                        break;
                }
                event = parse.next();// 获取下一個結點
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return FaqList;
    }

    /**
     * Builds a DOM tree and makes one FAQModel per li, in document order, from the first title and
     * the first content inside it. A missing title, content or title text throws and ends the
     * loop; models added before that are still returned.
     */
    public static List<FAQModel> analysisFAQDom(String faqText)
    {
        List<FAQModel> FaqDomList = new ArrayList<FAQModel>();
        InputStream inputStream = null;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            inputStream = new ByteArrayInputStream(faqText.getBytes("UTF-8"));
            Document dom = builder.parse(inputStream);
            Element root = dom.getDocumentElement();
            NodeList items = root.getElementsByTagName("li");
            for (int i = 0; i < items.getLength(); i++)
            {
                FAQModel faqModel = new FAQModel();
                Element item = (Element) items.item(i);// 获取第i个item
                Element title = (Element) item.getElementsByTagName("title").item(0);
                faqModel.setTitle(title.getFirstChild().getNodeValue());
                Element content = (Element) item.getElementsByTagName("content").item(0);
                NodeList imgnodes = content.getChildNodes();
                // Each child of content is handled in order. Text and other non-element nodes are
                // appended to the content as they are, and child elements other than img are
                // skipped. Each img appends its src and a comma to the url and puts the src on its
                // own line in the content. For Step<img src="a.png"/>done, the url becomes
                // "a.png," and the content becomes Step, a.png and done on three lines.
                for (int j = 0; j < imgnodes.getLength(); j++)
                {
                    Node childNode = imgnodes.item(j);
                    if (childNode.getNodeType() == Node.ELEMENT_NODE)
                    {
                        Element childElement = (Element) childNode;
                        if ("img".equals(childElement.getNodeName()))
                        {
                            if (faqModel.getUrl() == null)
                            {
                                faqModel.setUrl(childElement.getAttribute("src") + ",");
                            }
                            else
                            {
                                faqModel.setUrl(faqModel.getUrl() + childElement.getAttribute("src") + ",");
                            }
                            if (faqModel.getContent() == null)
                            {
                                faqModel.setContent("");
                            }
                            faqModel.setContent(faqModel.getContent() + "\n" + childElement.getAttribute("src") + "\n");
                        }
                    }
                    else
                    {
                        if (faqModel.getContent() == null)
                        {
                            faqModel.setContent("");
                        }
                        faqModel.setContent(faqModel.getContent() + childNode.getTextContent());
                    }
                }
                FaqDomList.add(faqModel);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (inputStream != null)
                {
                    inputStream.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return FaqDomList;
    }
}
