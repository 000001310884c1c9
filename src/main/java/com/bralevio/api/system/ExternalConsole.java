package com.bralevio.api.system;

import com.bralevio.api.session.SessionMember;
import com.bralevio.api.session.SessionOwner;
import com.bralevio.api.stream.StreamPerformer;

/**
 * The console of the program as the node sees it: the node hands it new performers, members and
 * owners so they get their panels. Each call returns after the console has taken the object.
 */
public interface ExternalConsole {

    /** A new stream performer was created on this node. */
    void addNewStreamPerformer(StreamPerformer pfmr);

    /** A new session member was created on this node. */
    void addNewSessionMember(SessionMember mfMem);

    /** A session owner was created on this node (portal function). */
    void addSessionOwner(SessionOwner mfOwn);
}
