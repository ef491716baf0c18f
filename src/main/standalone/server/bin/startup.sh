#!/bin/sh
# Starts the standalone agent this package installs (the admin's SshServlet runs it as
# ./Applicare/server/bin/startup.sh and then looks for the agent on port 9880): Tomcat 9 from
# $CATALINA_HOME with the agent war (server/applicare.war) at /applicare_agent on port 9880, the
# Java agent (server/applicare-1.0-agent.jar) and a working copy of the home template (server/home),
# under the server name $AGENT_NAME (default: this host's name), on the JRE the installer unpacks as
# jre/ beside Applicare/ ("install JRE") when it is there, else on the host's Java.
SERVER=$(cd "$(dirname "$0")/.." && pwd)
NAME=${AGENT_NAME:-$(hostname)}
JRE=$(dirname "$(dirname "$SERVER")")/jre
[ -x "$JRE/bin/java" ] && JRE_HOME=$JRE && export JRE_HOME
if [ -z "$CATALINA_HOME" ] || [ ! -x "$CATALINA_HOME/bin/catalina.sh" ]; then
	echo "CATALINA_HOME must name a Tomcat 9 installation" >&2
	exit 1
fi
for f in applicare.war applicare-1.0-agent.jar home; do
	if [ ! -e "$SERVER/$f" ]; then
		echo "$SERVER/$f is missing from the agent package" >&2
		exit 1
	fi
done
BASE=$SERVER/base
mkdir -p "$BASE/logs" "$BASE/temp" "$BASE/work" "$BASE/webapps" "$BASE/conf/Catalina/localhost" "$BASE/app"
cp "$CATALINA_HOME"/conf/web.xml "$CATALINA_HOME"/conf/catalina.properties "$CATALINA_HOME"/conf/logging.properties "$CATALINA_HOME"/conf/context.xml "$BASE/conf/"
sed -e 's/port="8005"/port="-1"/' -e 's/port="8080"/port="9880"/' "$CATALINA_HOME/conf/server.xml" > "$BASE/conf/server.xml"
[ -d "$BASE/app/WEB-INF" ] || (cd "$BASE/app" && unzip -q "$SERVER/applicare.war")
echo "<Context docBase=\"$BASE/app\" altDDName=\"$BASE/app/WEB-INF/web-agent.xml\"/>" > "$BASE/conf/Catalina/localhost/applicare_agent.xml"
CATALINA_BASE=$BASE
CATALINA_OPTS="-Dtelmezo_home=$SERVER/home -Dserver.name=$NAME -javaagent:$SERVER/applicare-1.0-agent.jar $CATALINA_OPTS"
export CATALINA_BASE CATALINA_OPTS
exec "$CATALINA_HOME/bin/catalina.sh" run
