-- The chat server for runs and tests: Debian's prosody on this machine, plain authentication
-- without TLS, the host "localhost" and its multi-user chat "conference.localhost".
run_as_root = true
daemonize = false
pidfile = "/tmp/battleofheroes-prosody/prosody.pid"
data_path = "/tmp/battleofheroes-prosody/data"
log = { info = "/tmp/battleofheroes-prosody/prosody.log" }
interfaces = { "127.0.0.1" }
modules_enabled = { "roster", "saslauth", "disco", "ping" }
certificates = "/tmp/battleofheroes-prosody/data"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"

VirtualHost "localhost"

Component "conference.localhost" "muc"
    -- A room is open to others as soon as its first occupant made it, and stays when empty
    -- (a lone occupant's change of nick would otherwise empty it).
    muc_room_locking = false
    muc_room_default_persistent = true
