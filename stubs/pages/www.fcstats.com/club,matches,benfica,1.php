<html><body>
<div class="matchRow"><span class="matchDate">24/08/24</span><div class="teamHomeName"><span>(1)</span> Benfica</div><div class="matchResult">1:1</div><div class="teamAwayName">Sporting <span>(4)</span></div><span class="boxIcon boxIconW"></span><span class="boxIcon boxIconL"></span></div>
<div class="matchRow"><span class="matchDate">31/08/24</span><div class="teamHomeName"><span>(1)</span> Benfica</div><div class="matchResult">0:3</div><div class="teamAwayName">Braga <span>(2)</span></div><span class="boxIcon boxIconW"></span><span class="boxIcon boxIconL"></span></div>
<div class="matchRow"><span class="matchDate">14/09/24</span><div class="teamHomeName"><span>(1)</span> Benfica</div><div class="matchResult">4:0</div><div class="teamAwayName">Porto <span>(5)</span></div><span class="boxIcon boxIconW"></span><span class="boxIcon boxIconL"></span></div>
<div class="matchRow"><span class="matchDate">21/09/24</span><div class="teamHomeName"><span>(3)</span> Guimaraes</div><div class="matchResult">Post.</div><div class="teamAwayName">Benfica <span>(1)</span></div></div>
<div class="matchRow"><span class="matchDate">28/09/24</span><div class="teamHomeName"><span>(1)</span> Benfica</div><div class="matchResult">-</div><div class="teamAwayName">Boavista <span>(6)</span></div></div>
</body></html>
