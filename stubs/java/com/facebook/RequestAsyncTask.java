/*
 * Stand-in for the Facebook Android SDK 3 (a sign-in service that needs Facebook's servers or
 * app): only what the project calls.
 */
package com.facebook;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class RequestAsyncTask extends AsyncTask<Void, Void, List<Response>>
{
    private final Request[] m_requests;

    public RequestAsyncTask(Request... requests)
    {
        m_requests = requests;
    }

    @Override
    protected List<Response> doInBackground(Void... params)
    {
        List<Response> responses = new ArrayList<Response>();
        for (Request request : m_requests)
            responses.add(request.execute());
        return responses;
    }

    @Override
    protected void onPostExecute(List<Response> responses)
    {
        for (int i = 0; i < m_requests.length; i++)
            m_requests[i].complete(responses.get(i));
    }
}
